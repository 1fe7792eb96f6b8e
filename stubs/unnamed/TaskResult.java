package unnamed;

/** Stand-in for Lottie's LottieResult with its value and exception as fields: one of the two is set. */
public final class TaskResult<V> {
    public final V value;
    public final Throwable exception;

    public TaskResult(V value) {
        this.value = value;
        this.exception = null;
    }

    public TaskResult(Throwable exception) {
        this.value = null;
        this.exception = exception;
    }
}
