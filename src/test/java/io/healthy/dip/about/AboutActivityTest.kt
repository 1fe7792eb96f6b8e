/*
 * Checks the about screen under Robolectric: it sets up with its version text filled in, Back
 * finishes it with the close animations queued as its pending transition, and a recreated screen
 * holds exactly one fragment.
 */
package io.healthy.dip.about

import android.widget.TextView
import io.healthy.dip.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {
    @Test
    fun showsAboutFragmentAndBackClosesWithItsAnimations() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("7.2.0", activity.findViewById<TextView>(R.id.about_version).text.toString())
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(R.anim.close_enter, shadowOf(activity).pendingTransitionEnterAnimationResourceId)
        assertEquals(R.anim.close_exit, shadowOf(activity).pendingTransitionExitAnimationResourceId)
    }

    @Test
    fun aRecreatedScreenShowsOneAboutFragment() {
        // recreate() destroys the set-up activity and builds it again from its saved state, so a
        // count of one shows no second fragment appears beside the restored one.
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().recreate().get()
        assertEquals(1, activity.supportFragmentManager.fragments.size)
    }
}
