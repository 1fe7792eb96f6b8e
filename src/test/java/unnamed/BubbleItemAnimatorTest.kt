/*
 * Drives BubbleItemAnimator with holders whose item view is a plain View. It checks that an added
 * date-change holder with no avatar finishes at once, and that a removed bubble is left with no
 * vertical offset.
 */
package unnamed

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The chat list's item animator: each holder it takes on is finished and left as a plain view. */
@RunWith(RobolectricTestRunner::class)
class BubbleItemAnimatorTest {
    /**
     * The item view is a plain View, so holders have no avatar or bubble content to animate.
     */
    private fun holder() = TextChatViewHolder(View(RuntimeEnvironment.getApplication()))

    @Test
    fun aDateChangeWithNoAvatarFinishesAndARemovedBubbleIsLeftUnshifted() {
        val animator = BubbleItemAnimator()
        // The holder is marked as a first-in-group replacement, which the test name treats as a
        // date change.
        val dateChange = holder().apply { groupPosition = BubbleGrouping.Position.FIRST_REPLACING }
        animator.animateAdd(dateChange)
        animator.runPendingAnimations()
        // Nothing is still running after the pending animations run, so the add finished at once.
        assertFalse(animator.isRunning)

        val removed = holder()
        // The delayed mode is turned on for the remove, to check that it still leaves the view
        // unshifted.
        animator.useDelay = true
        animator.animateRemove(removed)
        animator.runPendingAnimations()
        assertEquals(0f, removed.itemView.translationY)
    }
}
