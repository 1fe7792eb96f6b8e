package unnamed;

/** Stand-in for the library's counting barrier that TaskRunnable kind 6 counts down: released or failed once. */
public class CountingTask {
    public final Object lock = new Object();
    public boolean closed;
    public long pendingCount;
    public Exception failure;

    public void fail(Exception e) {
        failure = e;
        closed = true;
    }

    public void release() {
        closed = true;
    }
}
