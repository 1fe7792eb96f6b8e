package unnamed;

import com.airbnb.lottie.LottieListener;

import java.util.ArrayList;

/** Stand-in for LottieTask's notify step: hands the task's result to its success or failure listeners. */
public final class ResultDispatcher implements Runnable {
    private final AsyncResultTask<?> task;

    public ResultDispatcher(AsyncResultTask<?> task) {
        this.task = task;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void run() {
        TaskResult result = task.result;
        if (result == null) {
            return;
        }
        if (result.value != null) {
            synchronized (task) {
                for (LottieListener listener : new ArrayList<>(task.successListeners)) {
                    listener.onResult(result.value);
                }
            }
        } else {
            synchronized (task) {
                // With no failure listeners this does nothing, whereas Lottie logs a warning with
                // the exception.
                for (LottieListener<Throwable> listener : new ArrayList<>(task.failureListeners)) {
                    listener.onResult(result.exception);
                }
            }
        }
    }
}
