package unnamed;

import android.animation.Animator;
import android.content.Context;

/**
 * Stand-in: Material's BottomAppBar with the animation members the copied listener reaches, which are
 * private in the library (the running mode animator, the count of animations in progress, and the end of one).
 */
public class BottomAppBar extends com.google.android.material.bottomappbar.BottomAppBar {
    public Animator modeAnimator;
    public int animatingModeChangeCounter;

    public BottomAppBar(Context context) {
        super(context);
    }

    public static void dispatchAnimationEnd(BottomAppBar bar) {
        bar.animatingModeChangeCounter--;
    }
}
