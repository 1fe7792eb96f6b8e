/*
 * Runs SymptomsActivity against a local BackendServer after sign-up, an order and a questionnaire
 * fetch, and checks how the answers reach the server. One test enters through EligibilityActivity
 * and answers both questionnaires by hand. The others fill the answers in with startAnswered so
 * the screen sends them at once. They then use the server's unavailable switch, the main looper's
 * clock and the connectivity shadow to step through the error dialogs. The helpers read the shown
 * flipper child, the chat texts and the latest PincodeDialog's message. waitFor joins the
 * background server work to the main looper.
 */
package io.healthy.dip.symptoms

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AlertDialog
import io.healthy.dip.R
import io.healthy.dip.eligibility.EligibilityActivity
import io.healthy.dip.questionnaire.QuestionnaireRepository.QuestionnaireSection
import io.healthy.dip.questionnaire.dateInput
import io.healthy.dip.questionnaire.tapChoice
import io.healthy.dip.view.DateInputView
import io.healthy.urine.core.InitResponse
import io.healthy.urine.model.reducers.Actions
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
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
import unnamed.OrderSection
import unnamed.OrderValue
import unnamed.PincodeDialog
import unnamed.graphFor
import unnamed.signUp
import unnamed.takeOrder

@RunWith(RobolectricTestRunner::class)
class SymptomsActivityTest {
    private lateinit var backend: BackendServer
    private lateinit var orderId: String
    private lateinit var activity: SymptomsActivity
    private val component get() = AppContainer.component
    private val repo get() = component.questionnaireRepositoryProvider.get()

    /** As the flow leaves it: the order, its symptoms section with a doctor (the next-flow answer), the questionnaires. */
    @Before
    fun fetchTheQuestionnaires() {
        backend = BackendServer.start(0)
        AppContainer.component = graphFor(backend)
        // This is set before takeOrder, so the order taken below includes the symptoms section.
        component.orderManagerProvider.get().orders[OrderSection.Type.SYMPTOMS] = OrderValue.Symptoms("true")
        runBlocking {
            signUp(component.server.get(), backend)
            // orderId is kept for the later fetches and for backend.orderStatus.
            orderId = takeOrder(component.server.get(), component.orderManagerProvider.get())
            repo.fetchQuestionnaires(orderId)
        }
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun theEligibilityChatOpensTheQuestionnaireWhoseAnswersLeadToTheChatAndReachTheServer() {
        val intent = Intent(RuntimeEnvironment.getApplication(), EligibilityActivity::class.java).putExtra("flow", "BOOTS_IR")
        val eligibility = Robolectric.buildActivity(EligibilityActivity::class.java, intent).setup().get()
        // Idling after setup runs the posted UI work before the first tap.
        idle()
        tapChoice(eligibility.findViewById(R.id.formRecycler), "18 to 64")
        click(eligibility, R.id.nextButton)
        tapChoice(eligibility.findViewById(R.id.formRecycler), "None of these")
        click(eligibility, R.id.nextButton)
        // The date goes straight to the picker's listener, whose months count from 0, so this is 2
        // January 1990.
        dateInput(eligibility.window.decorView)!!.dateSetListener.onDateSet(DatePicker(eligibility), 1990, 0, 2)
        click(eligibility, R.id.nextButton)
        // The last answer is in the chat's answer list, not the form, and it starts the
        // SymptomsActivity intent read on the next line.
        tapChoice(eligibility.findViewById(R.id.answers), "I'm ready")
        activity = Robolectric.buildActivity(SymptomsActivity::class.java, shadowOf(eligibility).nextStartedActivity).setup().get()
        idle()

        // The flipper shows the questionnaire first, and after the last next tap it shows the
        // chat.
        assertEquals(R.id.questionnaireContainer, flipper().currentView.id)
        tapChoice(activity.findViewById(R.id.formRecycler), "None")
        click(activity, R.id.nextButton)
        // This free text is the "notes" answer that the server hands back at the end.
        activity.findViewById<EditText>(R.id.formEditText).setText("Thirsty")
        click(activity, R.id.nextButton)
        assertEquals(R.id.chatContainer, flipper().currentView.id)

        waitFor { said().contains(DOCTOR) }
        // The local exam status changes once the chat says DOCTOR, while the server's order status
        // is polled on its own.
        assertEquals(ExamInfo.Status.PENDING_DIAGNOSIS, component.orderManagerProvider.get().examInfo?.status)
        waitFor { backend.orderStatus(orderId) == "PENDING_DIAGNOSIS" }
        // The server gives back the answers it got.
        runBlocking { repo.fetchQuestionnaires(orderId) }
        assertEquals("Thirsty", repo.getSymptomsAnswers()!!.answers!!.getString("notes"))
    }

    @Test
    fun aFailedSendShowsTheRetryDialogAtTheTimeOutAndRetryGoesOnOnceTheServerAnswers() {
        // With the server unavailable the send fails, which leads the activity into its retry
        // dialogs.
        backend.setUnavailable(true)
        startAnswered()
        // Moving the main looper's clock 30 seconds forward lets the delayed check fire and show
        // the dialog.
        timeOut()
        assertEquals(activity.getString(R.string.symptoms_send_error_message), message())

        backend.setUnavailable(false)
        // The positive button retries, and this time the server answers, so the send completes.
        confirm()
        waitFor { said().contains(DOCTOR) }
        runBlocking { repo.fetchQuestionnaires(orderId) }
        assertEquals("Thirsty", repo.getSymptomsAnswers()!!.answers!!.getString("notes"))
    }

    @Test
    fun timeOutsShowTheConnectionThenTheRetryThenTheSupportDialog() {
        backend.setUnavailable(true)
        startAnswered()
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        // With no active network the first timeout shows the no-connection message, not the send
        // error.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        timeOut()
        assertEquals(activity.getString(R.string.symptoms_no_connection_message), message())
        // Once the network is restored, the timeouts go on to the send error and then the support
        // message, in that order.
        shadowOf(connectivity).setActiveNetworkInfo(network)
        timeOut()
        assertEquals(activity.getString(R.string.symptoms_send_error_message), message())
        timeOut()
        assertEquals(activity.getString(R.string.symptoms_support_message), message())
        confirm()
        // Confirming the support dialog opens SupportActivity.
        assertEquals("io.healthy.dip.support.SupportActivity", shadowOf(activity).nextStartedActivity.component!!.className)
        // The sending still goes on: let it end.
        backend.setUnavailable(false)
        waitFor { said().contains(DOCTOR) }
    }

    @Test
    fun theChatsEndAsksForAReviewAndOpensTheSurvey() {
        // The init configuration adds a survey URL and turns in-app review on, which changes how
        // the chat ends.
        component.modelProvider.get().dispatchAndSave(
            Actions.UpdateInitConfiguration(InitResponse(surveyUrl = "http://127.0.0.1:${backend.port()}/survey", showInAppReview = true))
        )
        startAnswered()
        // Play's review service is asked for the review flow.
        waitFor { shadowOf(activity.application).allStartedServices.any { it.action == "com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE" } }
        // This answer appears only because a survey URL was configured, and it restarts
        // OpeningActivity with restartAction "SURVEY".
        tapChoice(activity.findViewById(R.id.answers), "Open the survey")
        idle()
        val main = shadowOf(activity).nextStartedActivity
        assertEquals("io.healthy.dip.opening.OpeningActivity", main.component!!.className)
        assertEquals("SURVEY", main.getStringExtra("restartAction"))
    }

    private fun start() {
        // No intent is passed; setup takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(SymptomsActivity::class.java).setup().get()
        idle()
    }

    /** The eligibility and symptoms were answered before the screen opens, so it sends them at once. */
    private fun startAnswered() {
        repo.initialize(QuestionnaireSection.ELIGIBILITY)
        // These answers are plain numbers, while the first test's eligibility answers went through
        // the form.
        repo.updateAnswers(QuestionnaireSection.ELIGIBILITY, true, JSONObject().put("age_range", 2))
        repo.initialize(QuestionnaireSection.SYMPTOMS)
        repo.updateAnswers(QuestionnaireSection.SYMPTOMS, true, JSONObject().put("symptoms", 3).put("notes", "Thirsty"))
        start()
    }

    private fun flipper() = activity.findViewById<ViewFlipper>(R.id.viewFlipper)

    /**
     * Returns the text of every chat item; the !! throws while the view model has no chat store.
     */
    private fun said() = activity.viewModel.state.chatStore!!.items.map { it.text }

    /**
     * idleFor runs the main looper's tasks as its clock advances 30 seconds, so delayed timeouts
     * fire without real waiting.
     */
    private fun timeOut() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))

    /**
     * The newest attached PincodeDialog, or null if there is none.
     */
    private fun dialog() = activity.supportFragmentManager.fragments.filterIsInstance<PincodeDialog>().lastOrNull()

    private fun message() =
        (dialog()?.dialog as? AlertDialog)?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun confirm() {
        (dialog()!!.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun click(screen: Activity, id: Int) {
        screen.findViewById<View>(id).performClick()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // The server calls run on the IO dispatcher, with the retries' waits, and their results come back on the main looper.
    private fun waitFor(condition: () -> Boolean) {
        // Up to 300 rounds of 50 ms, about 15 seconds; each round idles the looper first so posted
        // results are applied before the check.
        repeat(300) {
            idle()
            if (condition()) return
            Thread.sleep(50)
        }
        // A final check turns running out of rounds into a failed assertion instead of a quiet
        // return.
        assertTrue(condition())
    }

    private companion object {
        /**
         * The chat line that shows the send went through.
         */
        const val DOCTOR = "A doctor will review your results and symptoms and get back to you."
    }
}
