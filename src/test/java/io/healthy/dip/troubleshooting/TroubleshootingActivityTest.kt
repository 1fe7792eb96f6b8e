/*
 * Exercises TroubleshootingActivity's timeout chat: its first messages and answer buttons, the
 * support and cancel answers, the sound button, and keeping one chat with the same messages across
 * recreation. open() starts the screen through TroubleshootingActivity.start from a created
 * SplashActivity. It then builds the activity from the intent that start produced. The extension
 * helpers idle the main looper before reading or tapping views, because the chat posts its
 * messages and answers there.
 */
package io.healthy.dip.troubleshooting

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import io.healthy.dip.R
import io.healthy.dip.opening.OpeningActivity
import io.healthy.dip.opening.SplashActivity
import io.healthy.dip.support.SupportActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import unnamed.AppContainer

@RunWith(RobolectricTestRunner::class)
class TroubleshootingActivityTest {
    private fun open(): ActivityController<TroubleshootingActivity> {
        // The SplashActivity is only created; it serves as the context whose started intent is
        // captured.
        val from = Robolectric.buildActivity(SplashActivity::class.java).create().get()
        TroubleshootingActivity.start(from, TroubleshootingReason.TIMEOUT)
        // The controller is returned, not the activity, so tests can recreate it.
        return Robolectric.buildActivity(TroubleshootingActivity::class.java, shadowOf(from).nextStartedActivity).setup()
    }

    private fun TroubleshootingActivity.answers(): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        // Each child of the answers list is cast to Button, so any other view type throws.
        return findViewById<RecyclerView>(R.id.answers).children.map { (it as Button).text.toString() }.toList()
    }

    private fun TroubleshootingActivity.tap(answer: String) {
        shadowOf(Looper.getMainLooper()).idle()
        // first() throws when no button has this text.
        findViewById<RecyclerView>(R.id.answers).children.first { (it as Button).text == answer }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun TroubleshootingActivity.bubbles(): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        val list = findViewById<RecyclerView>(R.id.chatList)
        // Each position is read through the layout manager, so every item must be laid out; a
        // missing view throws at the !!.
        return (0 until list.adapter!!.itemCount).map {
            list.layoutManager!!.findViewByPosition(it)!!.findViewById<TextView>(R.id.text).text.toString()
        }
    }

    @Test
    fun aRecreatedScreenKeepsOneChat() {
        // Recreation must leave exactly one ChatFragment, not add a second.
        val activity = open().recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is unnamed.ChatFragment })
    }

    @Test
    fun timeoutChatOffersSupportMidFlowAndAConfirmedCancelLeavesTheTest() {
        val activity = open().get()
        val bubbles = activity.bubbles()
        assertTrue(bubbles[0].startsWith("Your test stick waited too long"))
        assertTrue(bubbles[1].startsWith("Take a new test stick"))
        // The timeout chat offers these three answers in this order.
        assertEquals(listOf("Back to the camera", "Contact support", "Cancel the test"), activity.answers())

        activity.tap("Contact support")
        val support = shadowOf(activity).nextStartedActivity
        assertEquals(SupportActivity::class.java.name, support.component?.className)
        assertTrue(support.getBooleanExtra("ExtraMidFlow", false))
        // The chosen answer is echoed as the newest bubble.
        assertEquals("Contact support", activity.bubbles().last())

        activity.tap("Cancel the test")
        // Cancelling first asks for confirmation, so the activity is not finishing yet.
        assertFalse(activity.isFinishing)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(OpeningActivity::class.java.name, main.component?.className)
        // The masked flags must include CLEAR_TASK on the intent that returns to OpeningActivity.
        assertTrue(main.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun chatIsKeptAcrossRecreation() {
        val controller = open()
        controller.get().tap("Contact support")
        assertEquals(SupportActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component?.className)
        val said = controller.get().bubbles()
        // recreate replaces the activity inside the same controller, and get() then returns the
        // new one.
        controller.recreate()
        val again = controller.get()
        assertEquals(said, again.bubbles())
        assertEquals(listOf("Back to the camera", "Contact support", "Cancel the test"), again.answers())
        // The new activity starts nothing, so the support answer is not replayed.
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun soundButtonTogglesTheChatSound() {
        val activity = open().get()
        val state = AppContainer.component.model.get().state.scanFlowState
        // Sound starts on, so one tap turns it off.
        assertTrue(state.isSoundOn)
        activity.findViewById<android.view.View>(R.id.soundButton).performClick()
        assertFalse(AppContainer.component.model.get().state.scanFlowState.isSoundOn)
        // The tap changes both the model's scan flow state and the chat's own soundOn.
        assertFalse(activity.viewModel.chat.soundOn)
    }
}
