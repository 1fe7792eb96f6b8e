/*
 * Runs a callable that yields a TaskResult either inline or on a shared cached thread pool, stores
 * the single result and posts a ResultDispatcher to the main looper once it is set. Value and
 * failure listeners are kept in insertion-ordered sets; one added after the result exists is also
 * called at once on the caller's thread if the matching part of the result is non-null. The result
 * may be set only once, whether by the constructor, the FutureTask completion hook or a direct
 * setResult call.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.airbnb.lottie.LottieListener;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class AsyncResultTask<T> {

    /**
     * Shared by every asynchronous instance; a cached pool creates threads on demand and reuses
     * idle ones.
     */
    public static Executor DEFAULT_EXECUTOR = Executors.newCachedThreadPool();
    public final Set<LottieListener<T>> successListeners;
    public final Set<LottieListener<Throwable>> failureListeners;
    public final Handler mainHandler;
    /**
     * Null until setResult runs; volatile so a value written on a pool thread is seen by listener
     * registration on other threads.
     */
    public volatile TaskResult<T> result;

    public AsyncResultTask(Callable<TaskResult<T>> callable, boolean synchronous) {
        successListeners = new LinkedHashSet(1);
        failureListeners = new LinkedHashSet(1);
        mainHandler = new Handler(Looper.getMainLooper());
        result = null;

        if (synchronous) {
            try {
                this.setResult(callable.call());
            } catch (Throwable throwable) {
                // Any throwable from the callable becomes a failure result instead of escaping the
                // constructor.
                this.setResult(new TaskResult(throwable));
            }
        } else {
            DEFAULT_EXECUTOR.execute(new AsyncResultTask.CallableFutureTask(callable));
        }

    }

    public synchronized AsyncResultTask<T> addFailureListener(LottieListener<Throwable> failureListener) {
        if (result != null && result.exception != null) {
            failureListener.onResult(result.exception);
        }
        failureListeners.add(failureListener);
        return this;
    }

    public synchronized AsyncResultTask<T> addSuccessListener(LottieListener<T> successListener) {
        if (result != null && result.value != null) {
            successListener.onResult(result.value);
        }
        successListeners.add(successListener);
        return this;
    }

    public final void setResult(TaskResult<T> result) {
        if (this.result != null) {
            throw new IllegalStateException("A task may only be set once.");
        } else {
            this.result = result;
            mainHandler.post(new ResultDispatcher(this));
        }
    }

    public class CallableFutureTask extends FutureTask<TaskResult<T>> {
        public CallableFutureTask(Callable<TaskResult<T>> callable) {
            super(callable);
        }

        @Override
        public void done() {
            // A cancelled task never calls setResult, so result stays null and nothing is posted.
            if (!isCancelled()) {
                try {
                    setResult(get());
                } catch (InterruptedException | ExecutionException exception) {
                    setResult(new TaskResult(exception));
                }
            }
        }
    }
}
