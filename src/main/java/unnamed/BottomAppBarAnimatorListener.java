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
      BottomAppBar.w(this.bottomAppBar);
      // w runs before c0 is cleared, so it still sees the value c0 held while the animation ran.
      this.bottomAppBar.c0 = null;
    }

    @Override
    public void onAnimationStart(Animator animation) {
      this.bottomAppBar.k0++;
    }
  }
