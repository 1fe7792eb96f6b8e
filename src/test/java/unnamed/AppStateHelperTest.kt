/*
 * Checks two AppStateHelper operations under Robolectric. resetAppState must clear the session,
 * settings, secure values, stored files and support chat. It must keep PreferencesVersion and
 * Environment, swap in a new AppContainer component and start OpeningActivity. For video, the test
 * expects loadVideo to fail on a compressed raw resource and the player to start only after the
 * fade-in listener runs. stopVideo must then release the player and hide the view.
 */
package unnamed

import io.healthy.dip.about.AboutActivity
import io.healthy.dip.opening.OpeningActivity
import io.healthy.urine.model.reducers.Actions
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppStateHelperTest {
    @Test
    fun resetClearsStateSettingsAndFilesButKeepsVersionAndEnvironment() {
        // A real activity is needed because the reset ends by starting the next activity from it.
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // The component is kept so the test can later check that resetting replaced it.
        val component = AppContainer.component
        val model = component.model.get()
        val preferences = component.preferences.get()
        val store = component.serializer.get()
        model.dispatchAndSave(Actions.UserAuthenticated("t", "p"))
        // These two keys must survive the reset; PhoneNumber and the secure value must not.
        preferences.putInt("PreferencesVersion", 3)
        preferences.putString("Environment", "http://127.0.0.1:1/")
        preferences.putString("PhoneNumber", "+1555")
        preferences.putString("secret", "s", isSecure = true)
        listOf("orders.json", "resultHistory.json").forEach { store.write(JSONObject(), filename = it) }
        // A file in a subfolder checks that the reset removes whole folders as well as top-level
        // files.
        store.write(JSONObject(), folder = "questionnaires", filename = "eligibility.json")
        var chatReset = false
        var done = false

        // The chat provider's reset flags that the chat was cleared; the final lambda is the
        // completion callback.
        AppStateHelper.resetAppState(activity, model, preferences, store, object : SupportChatProvider {
            override fun reset() { chatReset = true }
            override val hasUnreadConversation = false
            override fun prepare() {}
            override fun present(context: android.content.Context?) {}
        }) { done = true }

        assertNull(model.state.clientState.sessionToken)
        assertEquals(3, preferences.getInt("PreferencesVersion", 0))
        assertEquals("http://127.0.0.1:1/", preferences.environment)
        assertNull(preferences.getString("PhoneNumber"))
        assertNull(preferences.getString("secret", isSecure = true))
        assertFalse(store.fileExists(filename = "orders.json"))
        assertFalse(File(store.rootDirectory, "questionnaires").exists())
        assertTrue(chatReset && done)
        // The reset installs a new component, so anything holding the old one holds stale objects.
        assertNotSame(component, AppContainer.component)
        assertEquals(OpeningActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun compressedRawResourceFailsToOpenTheFadeInsEndStartsThePlayerAndStopVideoReleasesIt() {
        val view = PlayerView(Robolectric.buildActivity(AboutActivity::class.java).setup().get())

        // Only uncompressed raw entries (aapt2 stores media like mp4 so) can be opened as a file descriptor.
        assertThrows(RawResourceDataSource.RawResourceDataSourceException::class.java) {
            AppStateHelper.loadVideo(view, "whitelist")
        }
        // loadVideo has created the player before it fails, but it is not set to play yet.
        assertFalse(view.player!!.playWhenReady)
        // Once the view has faded in, the video starts.
        ViewActionListener(view).run()
        assertTrue(view.player!!.playWhenReady)
        // The alpha is set to 1 first so the assertion below shows that stopVideo hid the view.
        view.alpha = 1f
        AppStateHelper.stopVideo(view)

        // The player is released and detached from the view.
        assertNull(view.player)
        assertEquals(0f, view.alpha)
    }
}
