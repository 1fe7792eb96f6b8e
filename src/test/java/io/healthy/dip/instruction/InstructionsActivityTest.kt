/*
 * Exercises InstructionsActivity through its answer buttons, camera permission prompts, cooldown
 * timeout, sound toggle and back confirmation. The helpers share one pattern: they idle the main
 * looper before and after each interaction so posted chat updates and dialogs settle, and they
 * find the latest AlertDialog, read its message and accept it. State passes between the tests and
 * the app through Dependencies(app) keys such as dipTime and cooldownUntil, and through
 * AppContainer.component, which one test replaces with a graph wired to a local BackendServer.
 */
package io.healthy.dip.instruction

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import io.healthy.dip.R
import io.healthy.dip.analysis.awaitUntil
import io.healthy.dip.camera.CameraActivity
import io.healthy.dip.opening.OpeningActivity
import io.healthy.dip.troubleshooting.TroubleshootingActivity
import io.healthy.urine.model.reducers.Actions
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.BackendServer
import unnamed.AppContainer
import unnamed.Dependencies
import unnamed.ExamInfo
import unnamed.VideoChatViewHolder
import unnamed.graphFor
import unnamed.signUp
import unnamed.takeOrder

@RunWith(RobolectricTestRunner::class)
class InstructionsActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun open() = Robolectric.buildActivity(InstructionsActivity::class.java).setup().get()

    /**
     * Idles first so that posted updates have added the answer buttons, then clicks the first
     * Button whose text equals answer exactly. first throws if no such button is showing. The
     * final idle lets the screen's reaction run.
     */
    private fun InstructionsActivity.tap(answer: String) {
        shadowOf(Looper.getMainLooper()).idle()
        findViewById<RecyclerView>(R.id.answers).children.first { (it as Button).text == answer }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns the message of the newest dialog after pressing its positive button. The cast fails
     * if the latest dialog is not an AlertDialog, and the !! throws if it has no message view.
     */
    private fun confirmDialog(): String {
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return message
    }

    @Test
    fun readyToScanWithTheCameraGrantedOpensTheCameraAndStartsTheCooldown() {
        // Granting CAMERA up front makes the ready answer go straight to the camera instead of
        // through the permission request path tested next.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = open()
        shadowOf(Looper.getMainLooper()).idle()
        // The intro's video bubble shows its caption and its still image, both named in the script.
        val bubbles = activity.findViewById<RecyclerView>(R.id.chatList)
        // single() fails if the visible chat holds no video bubble or more than one.
        val video = bubbles.children.map { bubbles.getChildViewHolder(it) }.filterIsInstance<VideoChatViewHolder>().single()
        assertEquals(app.getString(R.string.chat_video_dip), video.text.text.toString())
        assertEquals(R.drawable.img_chat_dip, shadowOf(video.image.drawable).createdFromResId)

        activity.tap("I'm ready to scan")

        assertEquals(CameraActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // Dependencies reporting isStarted as true is the check for the cooldown having begun.
        assertTrue(Dependencies(app).isStarted())
    }

    @Test
    fun aDeniedCameraIsAskedAgainThenSentToTheAppSettings() {
        val activity = open()
        // Without the permission granted, the same answer requests CAMERA with request code 0
        // instead of opening the camera.
        activity.tap("I'm ready to scan")
        assertEquals(0, shadowOf(activity).lastRequestedPermission.requestCode)

        // With the rationale flag true, a denial shows the explanation dialog, and accepting it
        // requests the permission again with code 0.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        activity.onRequestPermissionsResult(0, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("The app needs the camera to scan the test stick.", confirmDialog())
        assertEquals(0, shadowOf(activity).lastRequestedPermission.requestCode)

        // With the rationale flag false, accepting the dialog after a denial opens the app-details
        // settings page for this package rather than asking again.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false)
        activity.onRequestPermissionsResult(0, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        confirmDialog()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        assertEquals("package:" + app.packageName, settings.data.toString())
    }

    @Test
    fun theCooldownRestartedOnResumeRunsOutIntoTroubleshooting() {
        val backend = BackendServer.start(0)
        val graph = graphFor(backend).also { AppContainer.component = it }
        val orders = graph.orderManager.get()
        // Signs up and places an order on the test backend first, so the timeout has an order
        // whose local reason and server status can be checked.
        val orderId = runBlocking { signUp(graph.server.get(), backend); takeOrder(graph.server.get(), orders) }
        Dependencies(app).run {
            putLong("dipTime", System.currentTimeMillis())
            // The deadline is 2000 ms ahead, so the 3 seconds of looper time idled below run past
            // it.
            putLong("cooldownUntil", System.currentTimeMillis() + 2000)
        }
        // The activity is only opened, with an unexpired deadline already stored; no answer is
        // tapped, so any timeout comes from the stored cooldown.
        val activity = open()

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The dialog text must begin with the timeout phrase, and accepting it leads to
        // TroubleshootingActivity.
        assertTrue(confirmDialog().startsWith("This took too long."))

        assertEquals(TroubleshootingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(ExamInfo.Reason.CLIENT_TIMEOUT, orders.current?.reason)
        // awaitUntil polls until the backend records the same CLIENT_TIMEOUT that the local order
        // shows.
        awaitUntil { backend.orderStatus(orderId) == "CLIENT_TIMEOUT" }
        backend.stop()
        // Once the timeout has been handled, the stored timed-out flag is expected to be clear.
        assertFalse(Dependencies(app).hasTimedOut())
    }

    @Test
    fun theChatStartsWithTheSavedSoundSettingAndItsButtonTogglesIt() {
        val model = AppContainer.component.model.get()
        // dispatchAndSave stores the sound setting before the activity exists, so the new chat
        // session must start with sound off.
        model.dispatchAndSave(Actions.ToggleChatSound(false))
        val activity = open()
        assertFalse(activity.viewModel.session.soundOn)
        activity.findViewById<View>(R.id.soundButton).performClick()
        // One tap on the sound button flips the saved flag in the shared model state from false to
        // true.
        assertTrue(model.state.scanFlowState.isSoundOn)
    }

    @Test
    fun backAsksToLeaveAndLeavingRestartsTheExam() {
        // The seeded dipTime is what the final isStarted check expects leaving to clear.
        Dependencies(app).putLong("dipTime", System.currentTimeMillis())
        val activity = open()

        activity.onBackPressed()
        assertEquals("Your progress will be lost and the test starts over.", confirmDialog())

        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(OpeningActivity::class.java.name, restart.component?.className)
        // FLAG_ACTIVITY_CLEAR_TASK must be set, so the restarted OpeningActivity replaces the task
        // instead of stacking on top of it.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertFalse(Dependencies(app).isStarted())
    }
}
