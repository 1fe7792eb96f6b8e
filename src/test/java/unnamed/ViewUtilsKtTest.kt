/*
 * Tests the view helpers: UTC date formatting, dimensions and padding read from resources, margin
 * and size updates that change only the given values, a click listener that drops quick repeats,
 * and lookups of resources by name.
 */
package unnamed

import android.view.View
import android.widget.FrameLayout
import io.healthy.dip.R
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ViewUtilsKtTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Each view gets a FrameLayout parent with 10 × 20 params, so it has FrameLayout.LayoutParams
     * for the margin and size helpers to change.
     */
    private fun child(): View = View(context).also { FrameLayout(context).addView(it, FrameLayout.LayoutParams(10, 20)) }

    @Test
    fun utcDateFormatFormatsInUtc() {
        // 86,400,000 ms is exactly one day after the epoch, so in UTC it formats as 1970-01-02 at
        // 00:00 whatever the machine's time zone.
        assertEquals("1970-01-02T00:00", utcDateFormat(context, "yyyy-MM-dd'T'HH:mm").format(Date(86_400_000L)))
    }

    @Test
    fun dimensionsAreReadFromResources() {
        val view = child()
        assertEquals(context.resources.getDimension(R.dimen.large), getDimension(view, R.dimen.large), 0f)
        view.setPaddingRes(R.dimen.large)
        val large = context.resources.getDimensionPixelSize(R.dimen.large)
        // setPaddingRes sets only the sides: left and right get the size in pixels, and top and
        // bottom stay 0.
        assertEquals(listOf(large, 0, large, 0), listOf(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom))
    }

    @Test
    fun marginsAndSizeChangeOnlyWhatIsGiven() {
        val view = child()
        view.updateMargins(left = 3, bottom = 4)
        // Sides that are not named keep their values, so after left 3 and bottom 4, setting top 5
        // gives 3, 5, 0, 4.
        view.updateMargins(top = 5)
        val lp = view.layoutParams as FrameLayout.LayoutParams
        assertEquals(listOf(3, 5, 0, 4), listOf(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin))
        // Only the height changes, and the width keeps the 10 from the child's params.
        view.updateLayoutSize(height = 30)
        assertEquals(10, view.layoutParams.width)
        assertEquals(30, view.layoutParams.height)
    }

    @Test
    fun safeClickIgnoresASecondClickWithinTheDelay() {
        val view = child()
        var clicks = 0
        view.setOnSafeClickListener { clicks++ }
        view.performClick()
        view.performClick()
        assertEquals(1, clicks)
        // The second, immediate click was dropped. Moving the clock 600 ms ahead, past the delay,
        // lets a click count again.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        view.performClick()
        assertEquals(2, clicks)
    }

    @Test
    fun resourcesAreFoundByName() {
        val view = child()
        // Both resources are found from a name string at run time and must match the values in R.
        assertEquals("Support request", getStringByName(view, "support_email_subject"))
        assertEquals(R.drawable.ic_sms, getDrawableId(view, "ic_sms"))
    }
}
