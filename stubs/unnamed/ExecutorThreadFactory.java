package unnamed;

import java.util.concurrent.ThreadFactory;

/** Stand-in for the thread factory of a provided single-thread executor: plain threads. */
public enum ExecutorThreadFactory implements ThreadFactory {
    INSTANCE;

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable);
    }
}
