package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class CircularRevealAnimatorListener extends AnimatorListenerAdapter {
    public final com.google.android.material.circularreveal.c revealHelper;

    public CircularRevealAnimatorListener(com.google.android.material.circularreveal.c c) {
        super();
        this.revealHelper = c;
    }

    /**
     * Android also calls onAnimationEnd after a cancel, so a is reached for cancelled runs too.
     */
    @Override  // android.animation.AnimatorListenerAdapter
    public void onAnimationEnd(Animator animator) {
        this.revealHelper.a();
    }

    /**
     * d runs once at the start of each animation run.
     */
    @Override  // android.animation.AnimatorListenerAdapter
    public void onAnimationStart(Animator animator) {
        this.revealHelper.d();
    }
}
