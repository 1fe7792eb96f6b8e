package unnamed;

import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for Play Core's asset-pack session store (obfuscated tf3): the sessions by pack name, b runs a
 * callable under the store's lock, a is the pack storage, g the logger.
 */
public class tf3 {
    public static final Logger g = new Logger();
    public final Storage a = new Storage();
    public final Map<String, nf3> sessions = new HashMap<>();
    private final ReentrantLock lock = new ReentrantLock();

    public Object b(rf3 callable) {
        lock.lock();
        try {
            return callable.a();
        } finally {
            lock.unlock();
        }
    }

    public static final class Logger {
        public void b(String message) {
            Log.e("AssetPackSessions", message);
        }
    }

    public static final class Storage {
        public final Set<String> completed = new HashSet<>();

        /** Marks the pack as completed for this priority and time. */
        public void c(String packName, int priority, long timestamp) {
            completed.add(packName);
        }
    }
}
