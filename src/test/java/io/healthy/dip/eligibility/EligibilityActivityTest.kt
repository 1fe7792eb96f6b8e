/*
 * Walks EligibilityActivity through its flows using questionnaires the backend serves. Before each
 * test, an ExamInfo for "order-1" is placed on the order manager. The test then signs up and
 * fetches that order's questionnaires, so they are in the repository before any activity starts.
 * start opens the activity with the given "flow" extra. The ONLINE flow opens on the chat
 * container, the other flow straight on the questionnaire. Every click helper idles the main
 * looper afterwards, so the flipper and lists have settled before the next assertion.
 */
package io.healthy.dip.eligibility

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import io.healthy.dip.R
import io.healthy.dip.questionnaire.dateInput
import io.healthy.dip.questionnaire.tapChoice
import io.healthy.dip.view.DateInputView
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import unnamed.AppContainer
import unnamed.ExamInfo
import unnamed.InfoFragment
import unnamed.graphFor
import unnamed.signUp

@RunWith(RobolectricTestRunner::class)
class EligibilityActivityTest {
    private lateinit var backend: BackendServer
    private lateinit var activity: EligibilityActivity

    @Before
    fun fetchTheServedQuestionnaires() {
        backend = BackendServer.start(0)
        AppContainer.component = graphFor(backend)
        // The order id matches the one passed to fetchQuestionnaires below.
        AppContainer.component.orderManagerProvider.get().examInfo = ExamInfo("order-1", null, 0)
        runBlocking {
            signUp(AppContainer.component.server.get(), backend)
            AppContainer.component.questionnaireRepositoryProvider.get().fetchQuestionnaires("order-1")
        }
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun onlineChatLeadsToTheQuestionnaireAndAnEligibleUserToTheInstructions() {
        start("ONLINE")
        assertEquals(R.id.chatContainer, flipper().currentView.id)
        click("Let's go", R.id.answers)
        assertEquals(R.id.questionnaireContainer, flipper().currentView.id)

        click("18 to 64", R.id.formRecycler)
        click(R.id.nextButton)
        click("None of these", R.id.formRecycler)
        click(R.id.nextButton)
        // The date listener is called directly, bypassing the dialog; month 0 is January, so the
        // answer is 2 January 1990.
        dateInput(activity.window.decorView)!!.dateSetListener.onDateSet(DatePicker(activity), 1990, 0, 2)
        click(R.id.nextButton)
        // Advances the main looper clock by a second so that delayed work queued after the last
        // step runs before the next activity is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val next = shadowOf(activity).nextStartedActivity
        assertEquals("io.healthy.dip.instruction.InstructionsActivity", next.component!!.className)
        assertTrue(AppContainer.component.questionnaireRepositoryProvider.get().getEligibilityAnswers()!!.isFilled)
    }

    @Test
    fun aDealBreakerShowsTheInfoScreen() {
        start("BOOTS_IR")
        assertEquals(R.id.questionnaireContainer, flipper().currentView.id)
        click("Under 18", R.id.formRecycler)
        click(R.id.nextButton)
        // A disqualifying answer adds an InfoFragment and starts no other activity.
        assertTrue(activity.supportFragmentManager.fragments.any { it is InfoFragment })
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    private fun start(flow: String) {
        val intent = Intent(RuntimeEnvironment.getApplication(), EligibilityActivity::class.java).putExtra("flow", flow)
        activity = Robolectric.buildActivity(EligibilityActivity::class.java, intent).setup().get()
        idle()
    }

    private fun flipper() = activity.findViewById<ViewFlipper>(R.id.viewFlipper)

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    // Taps the choice row showing this text in the list with this id.
    private fun click(choice: String, listId: Int) {
        // Passes the list found by id and the choice's text to tapChoice.
        tapChoice(activity.findViewById(listId), choice)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
