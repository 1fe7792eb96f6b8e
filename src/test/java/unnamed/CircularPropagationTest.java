/*
 * Checks that CircularPropagation delays an appearing view in proportion to its distance from the
 * scene root's centre, relative to the root's diagonal. It uses a 300 by 400 FrameLayout and end
 * values that place the view's centre below it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;
import androidx.transition.Fade;
import androidx.transition.TransitionValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircularPropagationTest {
    @Test
    public void anAppearingViewIsDelayedByItsDistanceFromTheCentreOverTheDiagonal() {
        FrameLayout group = new FrameLayout(RuntimeEnvironment.getApplication());
        // The 300 by 400 layout gives a centre of (150, 200) and a 500 px diagonal.
        group.layout(0, 0, 300, 400);
        View view = new View(group.getContext());
        TransitionValues end = new TransitionValues(view);
        // A visible end state with no start values marks the view as appearing.
        end.values.put("android:visibilityPropagation:visibility", View.VISIBLE);
        // 250 px below the group's centre (150, 200): half of the 500 px diagonal.
        end.values.put("android:visibilityPropagation:center", new int[]{150, 450});
        // The expected 50 equals 300 × 0.5 / 3, so the delay is the duration scaled by the
        // distance fraction and then divided by three.
        assertEquals(50, new CircularPropagation().getStartDelay(group, new Fade().setDuration(300), null, end));
    }
}
