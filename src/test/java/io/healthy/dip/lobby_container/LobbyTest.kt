/*
 * Checks the lobby that OpeningActivity shows to a signed-in user who has finished onboarding: its
 * toolbar title, the welcome child fragment, the drawer buttons, the options menu items and the
 * analytics events they record. The @Before step marks onboarding done and dispatches
 * UserAuthenticated before the activity is built, so it opens at the lobby rather than at
 * onboarding or sign-in, and idling the main looper lets the fragment transaction land.
 * trackedEvents verifies analytics by reading the Mixpanel database file from disk.
 */
package io.healthy.dip.lobby_container

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import io.healthy.dip.R
import io.healthy.dip.about.AboutActivity
import io.healthy.dip.history.ResultHistoryActivity
import io.healthy.dip.opening.OpeningActivity
import io.healthy.dip.web.WebActivity
import io.healthy.dip.welcome.WelcomeLobbyFragment
import io.healthy.urine.model.reducers.Actions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import unnamed.AppContainer

@RunWith(RobolectricTestRunner::class)
class LobbyTest {
    private lateinit var activity: OpeningActivity

    @Before
    fun signedInUserOpensTheApp() {
        AppContainer.component.openingRepositoryProvider.get().setOnboardingDone()
        AppContainer.component.model.get().dispatch(Actions.UserAuthenticated("t", "p"))
        activity = Robolectric.buildActivity(OpeningActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun lobbyShowsItsDrawerWhoseButtonsRunTheirActionsAndItsMenuOpensTheHistory() {
        // single() fails unless exactly one fragment is attached, and that fragment must be the
        // lobby container.
        val lobby = activity.supportFragmentManager.fragments.single() as LobbyContainerFragment
        assertEquals(activity.getString(R.string.app_title), activity.findViewById<Toolbar>(R.id.toolbar).title)
        assertTrue(lobby.childFragmentManager.fragments.single() is WelcomeLobbyFragment)

        // Passing false skips the drawer animation, so the drawer is open at once.
        activity.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
        assertTrue(trackedEvents("Nav Drawer Open").isNotEmpty())

        activity.findViewById<View>(R.id.btnMenuPurchaseExams).performClick()
        val shop = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, shop.component?.className)
        // The shop address travels as the url extra and must equal the string resource.
        assertEquals(activity.getString(R.string.purchase_exams_url), shop.getStringExtra("url"))
        activity.findViewById<View>(R.id.btnMenuGenerateReport).performClick()
        assertEquals(ResultHistoryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // For this setup the connect-device entry is expected to be hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnMenuConnectDevice).visibility)

        // Calls the fragment's handler directly with a fake menu item, bypassing the activity's
        // menu.
        lobby.onOptionsItemSelected(RoboMenuItem(R.id.action_health_report))
        assertEquals(ResultHistoryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun welcomeLobbyPrimaryButtonStartsATest() {
        activity.findViewById<View>(R.id.primaryButton).performClick()
        assertEquals("io.healthy.dip.instruction.InstructionsActivity", shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(trackedEvents("Start Click").isNotEmpty())
    }

    @Test
    fun infoItemOpensTheAboutScreen() {
        // clickMenuItem goes through the activity's options menu, unlike the direct fragment call
        // in the first test.
        shadowOf(activity).clickMenuItem(R.id.action_info)
        assertEquals(AboutActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(trackedEvents("About Click").isNotEmpty())
    }

    // The analytics events go to Mixpanel, which queues them in its database on its own thread.
    private fun trackedEvents(name: String): List<String> {
        // The database may not exist yet if nothing has been written, so a missing file just means
        // another try.
        val file = RuntimeEnvironment.getApplication().getDatabasePath("mixpanel")
        // Polls at most 50 times with 100 ms sleeps, about 5 seconds in all, then returns an empty
        // list.
        repeat(50) {
            if (file.exists()) {
                SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                    db.rawQuery("SELECT data FROM events", null).use { c ->
                        val rows = generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
                        // Matching the name together with its double quotes, for example "About
                        // Click" in quotes, keeps it from matching inside a longer event name. The
                        // first pass that finds any match returns all matching rows.
                        rows.filter { it.contains("\"$name\"") }.let { if (it.isNotEmpty()) return it }
                    }
                }
            }
            Thread.sleep(100)
        }
        return emptyList()
    }
}
