package unnamed;

import android.os.CountDownTimer;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class CountdownController {

    public interface Listener {

        void onTick(int seconds);

        void onFinish();
    }

    public final Set<Listener> listeners;
    public CountDownTimer timer;
    public int tickCount;
    public long millisInFuture;
    public long millisRemaining;
    public long countDownInterval;
    public boolean autoStart;
    public boolean finished;

    public CountdownController() {
        this.autoStart = true;
        this.listeners = Collections.newSetFromMap(new WeakHashMap<>());
    }
}
