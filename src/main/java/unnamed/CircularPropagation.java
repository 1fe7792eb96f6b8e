/*
 * Computes a transition start delay for each view from its distance to the epicenter, taken as a
 * fraction of the container's diagonal; views visible at the start get a negative delay.
 */
package unnamed;

import android.graphics.Rect;
import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;
import androidx.transition.VisibilityPropagation;

public class CircularPropagation extends VisibilityPropagation {
    @Override
    public long getStartDelay(ViewGroup viewGroup, Transition transition, TransitionValues startValues,
                              TransitionValues endValues) {
        int i;
        int i2;
        if (startValues == null && endValues == null) {
            return 0L;
        }
        int i3 = -1;
        // The sign stays -1 unless end values exist and the start values don't report VISIBLE;
        // then the end position is measured and the sign becomes 1.
        if (endValues != null && getViewVisibility(startValues) != 0) {
            startValues = endValues;
            i3 = 1;
        }
        int i4 = getViewX(startValues);
        int i5 = getViewY(startValues);
        Rect p = transition.getEpicenter();
        if (p != null) {
            i = p.centerX();
            i2 = p.centerY();
        } else {
            int[] iArr = new int[2];
            viewGroup.getLocationOnScreen(iArr);
            // Without an epicenter, the container's center in screen coordinates, shifted by its
            // translation, is used.
            i = Math.round(viewGroup.getTranslationX() + (float) (viewGroup.getWidth() / 2 + iArr[0]));
            i2 = Math.round(viewGroup.getTranslationY() + (float) (viewGroup.getHeight() / 2 + iArr[1]));
        }
        float f = (float) i - i4;
        float f2 = (float) i2 - i5;
        float sqrt = (float) Math.sqrt((double) ((f2 * f2) + (f * f)));
        float width = ((float) viewGroup.getWidth()) - 0.0f;
        float height = ((float) viewGroup.getHeight()) - 0.0f;
        float sqrt2 = sqrt / ((float) Math.sqrt((double) ((height * height) + (width * width))));
        long j = transition.getDuration();
        if (j < 0) {
            j = 300;
        }
        // For a 300 ms duration and a distance ratio of 0.5: 300 * 1 / 3 * 0.5 = 50 ms, or -50
        // with sign -1.
        return Math.round(j * i3 / 3.0F * sqrt2);
    }
}
