/*
 * Walks a first launch of OpeningActivity through the onboarding pager. One shared button advances
 * the pages from 0 to 1 to 2 and relabels itself on the last page. A third click ends onboarding:
 * the opening step moves to SIGN_IN, the repository marks onboarding done, and an analytics event
 * is logged. Nothing is seeded beforehand, so the activity starts in onboarding.
 */
package io.healthy.dip.onboarding

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.widget.Button
import io.healthy.dip.R
import io.healthy.dip.opening.OpeningActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AppContainer
import unnamed.OpeningViewModel

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    @Test
    fun firstLaunchShowsOnboardingAndItsButtonWalksThePagesThenEndsIt() {
        val activity = Robolectric.buildActivity(OpeningActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.fragments.single() as OnboardingFragment
        val pager = fragment.viewPager!!
        val button = activity.findViewById<Button>(R.id.pagerButton)
        assertEquals(0, pager.currentItem)

        button.performClick()
        assertEquals(1, pager.currentItem)
        button.performClick()
        assertEquals(2, pager.currentItem)
        // On the last page the button shows the got-it label, and the step stays ONBOARDING until
        // that button is pressed.
        assertEquals(activity.getString(R.string.onboarding_got_it), button.text.toString())
        assertEquals(OpeningViewModel.Step.ONBOARDING, activity.openingViewModel.step)

        button.performClick()
        assertEquals(OpeningViewModel.Step.SIGN_IN, activity.openingViewModel.step)
        assertTrue(AppContainer.component.openingRepositoryProvider.get().isOnboardingDone)
        assertTrue(trackedEvents().any { it.contains("\"OnBoarding Got It Click\"") })
    }

    // The analytics events go to Mixpanel, which queues them in its database on its own thread.
    private fun trackedEvents(): List<String> {
        val file = RuntimeEnvironment.getApplication().getDatabasePath("mixpanel")
        // Polls up to 50 times, 100 ms apart, returning every row once any row contains the event
        // name. Otherwise it returns an empty list, which makes the test's any check fail.
        repeat(50) {
            if (file.exists()) {
                SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                    db.rawQuery("SELECT data FROM events", null).use { c ->
                        val rows = generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
                        if (rows.any { it.contains("OnBoarding Got It Click") }) return rows
                    }
                }
            }
            Thread.sleep(100)
        }
        return emptyList()
    }
}
