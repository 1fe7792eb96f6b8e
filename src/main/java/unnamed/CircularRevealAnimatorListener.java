package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class CircularRevealAnimatorListener extends AnimatorListenerAdapter {
    public final com.google.android.material.circularreveal.CircularRevealWidget revealHelper;

    public CircularRevealAnimatorListener(com.google.android.material.circularreveal.CircularRevealWidget c) {
        super();
        this.revealHelper = c;
    }

    /**
     * Android also calls onAnimationEnd after a cancel, so destroyCircularRevealCache is reached for cancelled runs too.
     */
    @Override  // android.animation.AnimatorListenerAdapter
    public void onAnimationEnd(Animator animator) {
        this.revealHelper.destroyCircularRevealCache();
    }

    /**
     * buildCircularRevealCache runs once at the start of each animation run.
     */
    @Override  // android.animation.AnimatorListenerAdapter
    public void onAnimationStart(Animator animator) {
        this.revealHelper.buildCircularRevealCache();
    }
}
