/*
 * Drives the analysis screen under Robolectric against a stub backend on a local port. open()
 * builds a graph wired to that backend, installs it as the shared component, signs up, runs the
 * flow initialisation until it reports DONE, binds a real ExamService instance, optionally submits
 * a two-frame exam and stores its id as the current exam, then sets up the activity. The extension
 * helpers wait through awaitUntil for chat answers, text input or a PincodeDialog, act on them and
 * idle the main looper. Tests then check dialog messages, the activities the screen started, the
 * graph's stored state and the order status on the stub server.
 */
package io.healthy.dip.analysis

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import io.healthy.core.exam.ProcessedListener
import io.healthy.dip.R
import io.healthy.dip.eligibility.EligibilityActivity
import io.healthy.dip.exam.ExamService
import io.healthy.dip.exam.frames
import io.healthy.dip.opening.OpeningActivity
import io.healthy.dip.pcp.PcpActivity
import io.healthy.dip.results.ResultsActivity
import io.healthy.dip.support.SupportActivity
import io.healthy.dip.web.WebActivity
import io.healthy.shared.views.RangedResultView
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import io.healthy.urine.model.PreScanFlowState.InitializationFlowState
import unnamed.AppComponent
import unnamed.AppContainer
import unnamed.Dependencies
import unnamed.ExamInfo
import unnamed.OrderSection
import unnamed.OrderValue
import unnamed.PincodeDialog
import unnamed.currentExamId
import unnamed.graphFor
import unnamed.prepare
import unnamed.signUp
import unnamed.submitExam
import unnamed.uploader

@RunWith(RobolectricTestRunner::class)
class AnalysisActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the stub pick a free port, so each test instance gets its own server;
     * stopBackend ends it.
     */
    private val backend = BackendServer.start(0)
    private lateinit var graph: AppComponent
    /**
     * A getter, so it always reads the order manager of the graph open() last installed; using it
     * before open() fails because graph is lateinit.
     */
    private val orders get() = graph.orderManager.get()

    @After
    fun stopBackend() {
        // Wrapped so that stopping a backend that open(offline = true) already stopped cannot fail
        // the teardown.
        runCatching { backend.stop() }
    }

    /**
     * The screen as the app opens it after a scan: signed up, the flow initialised (the order taken), the scan's exam
     * (its two [colours]) submitted to the exam service the screen binds and saved as the current exam. No colours: no exam.
     * [offline] stops the server before the exam is submitted, so the service gets no results for it.
     */
    private fun open(vararg colours: Int, offline: Boolean = false): AnalysisActivity {
        graph = graphFor(backend)
        // The shared container gets the same graph the test inspects, so state the screen writes
        // through it is visible to the assertions.
        AppContainer.component = graph
        runBlocking { signUp(graph.server.get(), backend) }
        // The initialisation runs as a coroutine on the main dispatcher, so it only advances while
        // awaitUntil idles the main looper.
        CoroutineScope(Dispatchers.Main).launch { graph.flowInitializationProvider.get().initializeFlow() }
        awaitUntil { graph.model.get().state.preScanFlowState.initializationFlowState == InitializationFlowState.DONE }
        // Stopped after the order is taken but before the submit, so the service's later server
        // calls for this exam cannot reach the stub.
        if (offline) backend.stop()
        val service = Robolectric.buildService(ExamService::class.java).create().get()
        // Any bindService for the ExamService component now receives this instance's binder, so
        // the screen binds to the service the test submitted to.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ExamService::class.java), service.binder)
        if (colours.isNotEmpty()) {
            service.prepare()
            // The `!!` requires the initialisation above to have left a current order; its examId
            // ties the submitted exam to that order.
            val exam = service.uploader.submitExam(frames(2, colours[0], colours[1]), "exam", "", orders.current!!.examId, 0, null, ProcessedListener(service))
            // The screen looks up the exam to follow through this id, so it has to be stored
            // before the activity is built below.
            graph.preferences.get().currentExamId = exam.id
        }
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(AnalysisActivity::class.java).setup().get()
    }

    /**
     * Reads the RecyclerView's attached child views, each cast to Button, so only answers
     * currently laid out are seen.
     */
    private fun AnalysisActivity.answers() =
        findViewById<RecyclerView>(R.id.answers).children.map { (it as Button).text.toString() }.toList()

    private fun AnalysisActivity.tap(answer: String) {
        // Chat answers appear as queued work runs, so this waits for the answer before searching
        // for its button; first() throws if it vanished meanwhile.
        awaitUntil { answer in answers() }
        findViewById<RecyclerView>(R.id.answers).children.first { (it as Button).text == answer }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun AnalysisActivity.type(text: String) {
        // Waits until the view model's chat reports that it expects input before filling the field
        // and pressing send.
        awaitUntil { viewModel.chat.expectsInput }
        findViewById<EditText>(R.id.freeTextInput).setText(text)
        findViewById<android.view.View>(R.id.freeTextSend).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun AnalysisActivity.dialog(): AlertDialog? {
        // Idling first lets a dialog fragment whose commit is still queued attach; the result is
        // null while no PincodeDialog with an AlertDialog is shown.
        shadowOf(Looper.getMainLooper()).idle()
        return supportFragmentManager.fragments.filterIsInstance<PincodeDialog>().lastOrNull()?.dialog as? AlertDialog
    }

    private fun AnalysisActivity.message() = dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Presses the shown dialog's button [which] and returns its message. */
    private fun AnalysisActivity.press(which: Int = DialogInterface.BUTTON_POSITIVE): String? {
        // The message is read before the click, because the button's handler may dismiss this
        // dialog or show another in its place.
        awaitUntil { dialog() != null }
        val message = message()
        dialog()!!.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return message
    }

    /**
     * The shadow hands out each started intent once, so successive calls return successive starts,
     * and null once none is left.
     */
    private fun Activity.next() = shadowOf(this).nextStartedActivity

    @Test
    fun anInvalidKitIdShowsItsDialogAndTheChatTakesAnother() {
        // With the server offline the exam gets no results, so only the kit-id handling is
        // exercised: a two-digit id brings the invalid-id dialog, after which the chat still
        // accepts an eight-digit id.
        val activity = open(0x95d0bb, 0x789761, offline = true)
        activity.type("12")
        assertEquals(activity.getString(R.string.analysis_invalid_id_message), activity.press())
        activity.type("12345678")
        awaitUntil { activity.viewModel.chat.items.last().text == "Thanks! Sending your results for review." }
    }

    @Test
    fun theScannedExamGoesThroughToTheResultsScreen() {
        val activity = open(0x95d0bb, 0x789761)
        // The ANALYSIS order value is set before the kit id is typed, and the test then expects
        // the eligibility screen to be started after Skip and Continue.
        orders.orders[OrderSection.Type.ANALYSIS] = OrderValue.Analysis("eligibility")
        activity.type("12345678")

        activity.tap("Skip")
        activity.tap("Continue")
        val eligibility = activity.next()
        assertEquals(EligibilityActivity::class.java.name, eligibility.component?.className)
        assertEquals("BOOTS_IR", eligibility.getStringExtra("flow"))
        activity.tap("See my results")
        // Robolectric starts no activity by itself, so the results screen is built here from the
        // intent the analysis screen asked to start.
        val results = Robolectric.buildActivity(ResultsActivity::class.java, activity.next()).setup().get()

        // A row per pad the server read from the exam's images, as the history keeps them.
        val rows = results.findViewById<LinearLayout>(R.id.resultRows).children.map { it as RangedResultView }.toList()
        val patches = graph.historyStoreProvider.get().urineResults!!.patches
        // Without this check, two empty lists would compare equal and the row comparison below
        // would prove nothing.
        assertTrue(patches.isNotEmpty())
        assertEquals(patches.map { it.parameter to it.value },
            rows.map { it.findViewById<TextView>(R.id.resultName).text.toString() to it.findViewById<TextView>(R.id.resultValue).text.toString() })
        // Tapping the first row's info view must make its range visible.
        rows[0].findViewById<android.view.View>(R.id.resultInfo).performClick()
        assertTrue(rows[0].findViewById<TextView>(R.id.resultRange).isShown)
        assertEquals(ExamInfo.Status.HAS_RESULTS, orders.current?.status)
        // The stored order shows HAS_RESULTS at once, while the status on the stub server is
        // awaited because it arrives through calls on other threads.
        awaitUntil { backend.orderStatus(orders.current!!.orderId!!) == "HAS_RESULTS" }
    }

    @Test
    fun addingTheDoctorRunsThePcpScreenForAResultAndTheChatTakesItsOutcome() {
        val activity = open(0x95d0bb, 0x789761)
        activity.type("12345678")
        activity.tap("Add my doctor")

        // The doctor screen must have been started for a result; the confirmation preference is
        // written before the result is delivered, so it is already in place when the screen
        // handles RESULT_OK.
        val pcp = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PcpActivity::class.java.name, pcp.intent.component?.className)
        graph.preferences.get().putString("pcpConfirmationStatus", "CONFIRMED")
        shadowOf(activity).receiveResult(pcp.intent, Activity.RESULT_OK, null)
        awaitUntil { activity.viewModel.chat.items.any { it.text == "Your doctor will get your results." } }
    }

    @Test
    fun aDarkScanShowsItsBoundaryDialogWhoseButtonClosesTheScreen() {
        // The same colour in both frames; the dialog shown must carry the general boundary
        // message, and pressing its button must finish the screen.
        val activity = open(0x080808, 0x080808)
        assertEquals(activity.getString(R.string.analysis_boundary_general), activity.press())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun sendingTimeoutsEscalateFromWaitingToSupportOrToTheNetworkWhenOffline() {
        // No colours means no exam is submitted; the triggers are fired directly on the view model
        // instead.
        val activity = open()
        val vm = activity.viewModel
        vm.onTrigger("ANALYSIS_SENDING_INTRO_COMPLETE_TRIGGER", null)
        // The first sending timeout brings the info dialog, the second the support dialog, whose
        // button must start the support screen.
        vm.onTrigger("ANALYSIS_SENDING_TIMEOUT_TRIGGER", null)
        assertEquals(activity.getString(R.string.analysis_sending_info_message), activity.press())
        vm.onTrigger("ANALYSIS_SENDING_TIMEOUT_TRIGGER", null)
        assertEquals(activity.getString(R.string.analysis_sending_support_message), activity.press())
        assertEquals(SupportActivity::class.java.name, activity.next().component?.className)

        // With no active network reported, a further timeout must bring the network dialog
        // instead.
        shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        vm.onTrigger("ANALYSIS_SENDING_TIMEOUT_TRIGGER", null)
        assertEquals(activity.getString(R.string.analysis_network_message), activity.press())
    }

    @Test
    fun theConsentLinksOpenTheirPagesAndClosingItWarnsBeforeAskingAgain() {
        val activity = open()
        activity.viewModel.onTrigger("ANALYSIS_ELIGIBILITY_DONE_TRIGGER", null)
        awaitUntil { activity.dialog() != null }
        val message = activity.supportFragmentManager.fragments.filterIsInstance<PincodeDialog>().last().getMessageView()
        val text = message.text as Spanned
        val terms = activity.getString(R.string.consent_alert_link_terms)
        // Clicks the one ClickableSpan covering the first character of the terms link text;
        // single() throws when no span or more than one covers it.
        text.getSpans(text.indexOf(terms), text.indexOf(terms) + 1, ClickableSpan::class.java).single().onClick(message)
        val page = activity.next()
        assertEquals(WebActivity::class.java.name, page.component?.className)
        assertEquals(graph.model.get().state.clientState.termsUrl, page.getStringExtra("url"))

        // Cancelling the consent dialog brings the warning; pressing the warning's button brings
        // the consent dialog back, and pressing that one gives consent and clears the screen's
        // consent step.
        activity.dialog()!!.cancel()
        assertEquals(activity.getString(R.string.consent_warning_message), activity.press())
        activity.press()
        assertTrue(graph.model.get().state.clientState.isConsented)
        assertEquals(null, activity.viewModel.state.consent)
    }

    @Test
    fun cancellingTheTestStartsTheAppOverWithTheCooldownDropped() {
        // Written through Dependencies before open(), so the graph built there starts with a
        // cooldown a minute ahead, which cancelling must reset to 0.
        Dependencies(app).putLong("cooldownUntil", System.currentTimeMillis() + 60_000)
        val activity = open()
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.cancel_test_message), activity.press())
        val restart = activity.next()
        assertEquals(OpeningActivity::class.java.name, restart.component?.className)
        // The restart must clear the task, so the opening screen replaces the whole stack rather
        // than sitting above the analysis screen.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals(0L, graph.preferences.get().getLong("cooldownUntil", 0))
    }

    @Test
    fun theCooldownRunningOutWhileAnalysingReportsAClientTimeout() {
        Dependencies(app).putLong("cooldownUntil", System.currentTimeMillis() + 2000)
        open()
        // The cooldown ends 2 s after it is set; idling the looper for 3 s moves the looper clock
        // past that without real waiting, so the timeout fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(ExamInfo.Reason.CLIENT_TIMEOUT, orders.current?.reason)
        awaitUntil { backend.orderStatus(orders.current!!.orderId!!) == "CLIENT_TIMEOUT" }
        assertTrue(graph.preferences.get().hasTimedOut())
    }
}
