package unnamed;

import android.animation.Animator;
import android.content.Context;

/**
 * Stand-in: Material's BottomAppBar with the animation members the copied listener reaches, which are
 * private in the library (c0 = the running mode animator, k0 = animations in progress, w = end of one).
 */
public class BottomAppBar extends com.google.android.material.bottomappbar.BottomAppBar {
    public Animator c0;
    public int k0;

    public BottomAppBar(Context context) {
        super(context);
    }

    public static void w(BottomAppBar bar) {
        bar.k0--;
    }
}
