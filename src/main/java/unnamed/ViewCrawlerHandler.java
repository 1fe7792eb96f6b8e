/*
 * Applies view bindings to each live activity's window root view and keeps them applied. Bindings
 * are stored by activity canonical name, with a null key for bindings meant for every activity.
 * applyBindings, reached on the main thread through scheduleBindings, looks up both lists for each
 * activity and hands them to attachListeners. Each binding gets one LayoutBindingListener per root
 * view, which reapplies it on layout and on a one-second timer and turns inactive when its view
 * goes away, so a later attach drops it.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewCrawlerHandler extends ActivitySet {

    /**
     * Main-thread handler: bindings run on it, and every listener's one-second timer is posted to
     * it.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by synchronizing on the map itself.
     */
    public final Map<String, List<ViewVisitor>> mEventBindings = new HashMap();
    /**
     * Guarded by synchronizing on the set; listeners stay here until they are found inactive.
     */
    public final Set<LayoutBindingListener> mListeners = new HashSet();

    public ViewCrawlerHandler() {
        super(12);
    }

    public final void scheduleBindings() {
        // On the main thread the bindings run at once; from any other thread they are posted, so
        // views are touched only on the main thread.
        if (Thread.currentThread() == mHandler.getLooper().getThread()) {
            applyBindings();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    applyBindings();
                }
            });
        }
    }

    public final void applyBindings() {
        final Set<Activity> liveActivities = (Set<Activity>) getAll();

        for (final Activity activity : liveActivities) {
            final String activityName = activity.getClass().getCanonicalName();
            final Window window = activity.getWindow();
            final View rootView = window.getDecorView().getRootView();

            final List<ViewVisitor> specificChanges;
            final List<ViewVisitor> wildcardChanges;

            // Only the lookups happen under the map lock; the binding work runs after it is
            // released.
            synchronized (mEventBindings) {
                specificChanges = mEventBindings.get(activityName);
                wildcardChanges = mEventBindings.get(null); // null activity name means match all activities
            }

            // If getCanonicalName returns null, as for anonymous classes, specificChanges is the
            // null-key list too; the duplicate check in attachListeners then keeps it bound only
            // once.
            if (null != specificChanges) {
                attachListeners(rootView, specificChanges);
            }

            if (null != wildcardChanges) {
                attachListeners(rootView, wildcardChanges);
            }
        }
    }

    /**
     * Each call makes one listener per binding that has no live listener on this view yet; the
     * listener applies its binding at once from its constructor. Finished listeners are dropped.
     */
    public final void attachListeners(final View rootView, final List<ViewVisitor> changes) {
        synchronized (mListeners) {
            mListeners.removeIf(listener -> !listener.mActive);
            final int changesSize = changes.size();
            for (int i = 0; i < changesSize; ++i) {
                final ViewVisitor binding = changes.get(i);
                boolean attached = false;
                for (LayoutBindingListener listener : mListeners) {
                    // Bindings match by identity and views by reference, so a distinct but equal
                    // visitor, or a new root view, gets its own listener.
                    attached |= listener.mBinding == binding && listener.mViewRef.get() == rootView;
                }
                if (attached) {
                    continue;
                }
                final LayoutBindingListener listener = new LayoutBindingListener(rootView, binding, mHandler);
                mListeners.add(listener);
            }
        }
    }


    /**
     * Calls mBinding.visit on every global layout and every 1000 ms while the view lives. Once the
     * view is collected or mDone is set, it detaches and calls mBinding.cleanup exactly once.
     */
    public static class LayoutBindingListener implements ViewTreeObserver.OnGlobalLayoutListener, Runnable {
        public LayoutBindingListener(View rootView, ViewVisitor binding, Handler handler) {
            mBinding = binding;
            mViewRef = new WeakReference<View>(rootView);
            mHandler = handler;
            mActive = true;
            mDone = false;


            final ViewTreeObserver observer = rootView.getViewTreeObserver();
            // A dead observer gets no layout listener; the timer started by run below still
            // reapplies the binding.
            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(this);
            }

            run();
        }

        @Override
        public void onGlobalLayout() {
            run();
        }

        @Override
        public void run() {
            if (!mActive) {
                return;
            }

            final View rootView = mViewRef.get();
            if (null != rootView && !mDone) {
                mBinding.visit(rootView);
                // Removing any pending post first keeps at most one timer queued, even when
                // layouts call run often.
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this, 1000);
            } else {
                if (mActive) {
                    View itemToChange = mViewRef.get();
                    if (null != itemToChange) {
                        final ViewTreeObserver observer = itemToChange.getViewTreeObserver();
                        if (observer.isAlive()) {
                            observer.removeGlobalOnLayoutListener(this);
                        }
                    }

                    // cleanup runs only while still active, and mActive is cleared right after, so
                    // later run or layout calls do nothing.
                    mBinding.cleanup();
                }

                mActive = false;
            }
        }

        public final ViewVisitor mBinding;
        public final WeakReference<View> mViewRef;
        public final Handler mHandler;

        public boolean mActive;
        /**
         * Volatile, so a write from another thread is seen by run on the main thread.
         */
        public volatile boolean mDone;
    }
}
