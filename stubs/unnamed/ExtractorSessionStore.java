package unnamed;

import com.google.android.play.core.internal.ag;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for Play Core's asset-pack session store (package-private in the served jar): the sessions by pack name,
 * runLocked runs a callable under the store's lock, storage keeps the completed packs, logger is Play Core's logger.
 */
public class ExtractorSessionStore {
    public static final ag logger = new ag("ExtractorSessionStoreView");
    public final Storage storage = new Storage();
    public final Map<String, PackSession> sessions = new HashMap<>();
    private final ReentrantLock lock = new ReentrantLock();

    public Object runLocked(SessionStoreCallable callable) {
        lock.lock();
        try {
            return callable.call();
        } finally {
            lock.unlock();
        }
    }

    public static final class Storage {
        public final Set<String> completed = new HashSet<>();

        /** Marks the pack as completed for this priority and time. */
        public void markCompleted(String packName, int priority, long timestamp) {
            completed.add(packName);
        }
    }
}
