package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class BottomAppBarAnimatorListener extends AnimatorListenerAdapter {
    public final BottomAppBar bottomAppBar;

    public BottomAppBarAnimatorListener(BottomAppBar bottomAppBar) {
      this.bottomAppBar = bottomAppBar;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
      BottomAppBar.dispatchAnimationEnd(this.bottomAppBar);
      // dispatchAnimationEnd runs before modeAnimator is cleared, so it still sees the animator that ran.
      this.bottomAppBar.modeAnimator = null;
    }

    @Override
    public void onAnimationStart(Animator animation) {
      this.bottomAppBar.animatingModeChangeCounter++;
    }
  }
