/*
 * Drives the two recent-test guide screens under Robolectric and checks where each one sends the
 * user. The new-test guide starts OpeningActivity from its button and stays open. The results
 * guide starts OpeningActivity when back is pressed and finishes itself.
 */
package io.healthy.dip.guides

import android.view.View
import io.healthy.dip.R
import io.healthy.dip.opening.OpeningActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecentTestGuidesTest {
    @Test
    fun newTestButtonStartsTheTestFlowAndKeepsTheGuide() {
        val guide = Robolectric.buildActivity(RecentTestNewActivity::class.java).setup().get()
        guide.findViewById<View>(R.id.button).performClick()
        // nextStartedActivity takes the next launch Robolectric recorded for this activity, so the
        // click must have produced exactly this OpeningActivity launch.
        assertEquals(OpeningActivity::class.java.name, shadowOf(guide).nextStartedActivity.component?.className)
        // False here means the guide did not finish itself while starting the test flow, unlike
        // the results guide below.
        assertFalse(guide.isFinishing)
    }

    @Test
    fun resultsGuideBackStartsTheTestFlowAndCloses() {
        val guide = Robolectric.buildActivity(RecentTestResultsActivity::class.java).setup().get()
        guide.onBackPressed()
        assertEquals(OpeningActivity::class.java.name, shadowOf(guide).nextStartedActivity.component?.className)
        assertTrue(guide.isFinishing)
    }
}
