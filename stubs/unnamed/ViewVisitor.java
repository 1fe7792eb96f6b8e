package unnamed;

import android.view.View;

/**
 * Stand-in for Mixpanel's package-private ViewVisitor: visit applies one binding to a view tree, cleanup undoes it.
 */
public interface ViewVisitor {
    void visit(View rootView);

    void cleanup();
}
