/*
 * Runs the PCP questionnaire screen against a local BackendServer. A signed-up user answers the
 * doctor's name, has a bad phone number refused with the server's error shown, then enters a valid
 * number and sees the completed dialog. Without sign-up the fetch fails, showing a notice and then
 * an error on retry. Each test gets a fresh backend and app graph whose exam info carries order-1.
 * Because results arrive asynchronously, waitFor idles the main looper and polls instead of
 * asserting at once.
 */
package io.healthy.dip.pcp

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import io.healthy.dip.R
import io.healthy.dip.questionnaire.form_view.FormLayout
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import unnamed.AppContainer
import unnamed.ExamInfo
import unnamed.PincodeDialog
import unnamed.graphFor
import unnamed.signUp

@RunWith(RobolectricTestRunner::class)
class PcpTest {
    private lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        backend = BackendServer.start(0)
        AppContainer.component = graphFor(backend)
        // The exam info carries order-1, the same order id the questionnaire is fetched for in the
        // first test.
        AppContainer.component.orderManagerProvider.get().examInfo = ExamInfo("order-1", null, 0)
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun pcpAnswersReachTheServerAndTheCompletedDialogShows() {
        val component = AppContainer.component
        runBlocking {
            signUp(component.server.get(), backend)
            // The flow initialisation fetches the PCP questionnaire before the screen opens.
            component.questionnaireRepositoryProvider.get().fetchPcpQuestionnaire("order-1")
        }
        val activity = Robolectric.buildActivity(PcpActivity::class.java).setup().get()
        answer(activity, "Dr. Jane Roe")
        // The server refuses the phone: its error shows under the field and the question stays.
        answer(activity, "call me")
        val form = activity.findViewById<FormLayout>(R.id.formWrapper)
        // The error view appears as the form wrapper's second child, so more than one child means
        // the refusal has arrived.
        waitFor { form.childCount > 1 }
        assertTrue((form.getChildAt(1) as TextView).text.startsWith("does not match"))
        // The title still shows the phone question, so the flow did not move past the refused
        // answer.
        assertEquals("Phone number of the practice", activity.findViewById<TextView>(R.id.titleText).text.toString())
        answer(activity, "+1 555 0100")

        waitFor { dialog(activity) != null }
        assertEquals(activity.getString(R.string.pcp_completed_message), message(activity))
        // After the form is completed, settings hold UNCONFIRMED as the PCP confirmation status.
        assertEquals("UNCONFIRMED", component.settingsProvider.get().getString("pcpConfirmationStatus"))
    }

    @Test
    fun aQuestionnaireThatCannotBeFetchedShowsTheNoticeThenTheErrorOnRetry() {
        // Not signed up: the server refuses the fetch.
        val activity = Robolectric.buildActivity(PcpActivity::class.java).setup().get()
        waitFor { dialog(activity) != null }
        assertEquals(activity.getString(R.string.pcp_fetch_notice_message), message(activity))

        // startPcp retries the fetch; when it fails again, the dialog text becomes the error
        // message.
        activity.viewModel.startPcp()
        waitFor { message(activity) == activity.getString(R.string.pcp_fetch_error_message) }
        assertEquals(activity.getString(R.string.pcp_fetch_error_message), message(activity))
        // A further update while the error shows replaces its dialog: one dialog shows.
        activity.viewModel.updateState()
        shadowOf(Looper.getMainLooper()).idle()
        // Idling first lets pending fragment transactions apply before the PincodeDialog fragments
        // are counted.
        assertEquals(1, activity.supportFragmentManager.fragments.filterIsInstance<PincodeDialog>().size)
    }

    private fun answer(activity: PcpActivity, text: String) {
        activity.findViewById<EditText>(R.id.formEditText).setText(text)
        activity.findViewById<android.view.View>(R.id.nextButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * lastOrNull gives the newest PincodeDialog, or null when none is attached.
     */
    private fun dialog(activity: PcpActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<PincodeDialog>().lastOrNull()

    /**
     * Null when no dialog is attached or its dialog is not an AlertDialog.
     */
    private fun message(activity: PcpActivity) =
        (dialog(activity)?.dialog as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    // The server calls run on the IO dispatcher and their results come back on the main looper.
    private fun waitFor(condition: () -> Boolean) {
        // Tries up to 100 times, 50 ms apart, about 5 seconds in all. On timeout it returns
        // without failing, so the assertion that follows reports the failure.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
    }
}
