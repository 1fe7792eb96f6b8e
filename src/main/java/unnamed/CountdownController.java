/*
 * Wraps an Android CountDownTimer and passes each tick and the finish on to weakly held listeners.
 * start replaces any running timer. The remaining time and the tick count are recorded as ticks
 * arrive.
 */
package unnamed;

import android.os.CountDownTimer;

import java.util.ArrayList;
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
        // Weak keys let a listener be collected once nothing else references it, with no explicit
        // removal needed.
        this.listeners = Collections.newSetFromMap(new WeakHashMap<>());
    }

    /** Counts down [millis] for [listener] (and the listeners already added), ticking each countDownInterval. */
    public void start(long millis, Listener listener) {
        // Cancelling first keeps only one timer live; listeners added by earlier calls stay
        // registered.
        cancel();
        listeners.add(listener);
        millisInFuture = millis;
        finished = false;
        // A non-positive interval falls back to one second.
        timer = new CountDownTimer(millis, countDownInterval > 0 ? countDownInterval : 1000) {
            @Override
            public void onTick(long left) {
                millisRemaining = left;
                tickCount++;
                // Listeners are copied before the loop so that one of them may change the set
                // while it is notified. Seconds are truncated, so 2999 ms left reports 2.
                for (Listener l : new ArrayList<>(listeners)) l.onTick((int) (left / 1000));
            }

            @Override
            public void onFinish() {
                finished = true;
                for (Listener l : new ArrayList<>(listeners)) l.onFinish();
                listeners.remove(listener);
            }
        }.start();
    }

    public void cancel() {
        if (timer != null) timer.cancel();
        timer = null;
    }
}
