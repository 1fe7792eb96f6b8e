/*
 * Tests the analysis view model on its own, without its activity. analyse() builds a graph on a
 * stub backend, optionally signs up, sets a current order, starts and binds a real ExamService,
 * and builds the view model with a tracker that records event names and a view that records which
 * screen it was asked to open. It then submits a two-frame exam, stores its id as the current
 * exam, attaches the service's binder, optionally only once the exam reaches a given state, and
 * starts the event sender. Tests drive the chat through eventSender or onTrigger and check the
 * recorded screens, events and view model state.
 */
package io.healthy.dip.analysis

import android.content.Intent
import android.os.Looper
import io.healthy.core.exam.ProcessedListener
import io.healthy.dip.exam.ExamService
import io.healthy.dip.exam.frames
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
import unnamed.Analytics
import unnamed.AnalysisView
import unnamed.AnalyticsTracker
import unnamed.AppContainer
import unnamed.AppStateStore
import io.healthy.core.exam.ExamState2
import unnamed.ExamSubmitter
import unnamed.NextFlowRepository
import unnamed.OrderSection
import unnamed.OrderValue
import unnamed.StoreLocatorRepository
import unnamed.currentExamId
import unnamed.graphFor
import unnamed.prepare
import unnamed.signUp
import unnamed.submitExam
import unnamed.uploader

@RunWith(RobolectricTestRunner::class)
class AnalysisViewModelTest {
    private val backend = BackendServer.start(0)
    /**
     * The screens the view model asked the view to open, in order, as short names.
     */
    private val opened = ArrayList<String>()
    /**
     * The names of every analytics event the view model tracked, in order; the other tracker calls
     * are ignored.
     */
    private val events = ArrayList<String>()

    @After
    fun stopBackend() = backend.stop()

    /** The screen's view model joined to the exam service it binds, with the scanned exam as the current one. */
    private fun analyse(left: Int, right: Int, attachAt: ExamState2? = null, signedIn: Boolean = true): AnalysisViewModelImpl {
        val graph = graphFor(backend)
        if (signedIn) runBlocking { signUp(graph.server.get(), backend) }
        AppContainer.component = graph
        // An order without an exam id; the exam below is likewise submitted with a null examId.
        graph.orderManager.get().current = unnamed.ExamInfo("order-1", null, 0) // as the flow initialisation leaves it
        val app = RuntimeEnvironment.getApplication()
        // Started with a command and then bound, so the service runs as both a started and a bound
        // service.
        val service = Robolectric.buildService(ExamService::class.java, Intent(app, ExamService::class.java)).create().startCommand(0, 1).bind().get()
        val vm = AnalysisViewModelImpl(graph.model.get(), graph.preferences.get(), graph.appUtils.get(), AppStateStore(), graph.orderManager.get(),
            NextFlowRepository(), graph.questionnaireRepositoryProvider.get(), StoreLocatorRepository(), graph.doctorsNoteRepositoryProvider.get(),
            graph.dispatcherProvider.get(), Analytics(object : AnalyticsTracker {
                override fun track(eventName: String, properties: org.json.JSONObject) { events += eventName }
                override fun mark(name: String) {}
                override fun flush() {}
                override fun setProperty(property: Pair<String, Any>) {}
                override fun removeProperty(name: String) {}
            }), null, null)
        vm.view = object : AnalysisView {
            override fun openSymptoms() { opened += "symptoms" }
            override fun openEligibility() { opened += "eligibility" }
            override fun openPcp() { opened += "pcp" }
            override fun openResults() { opened += "results" }
            override fun onSupportRequested() { opened += "support" }
            override fun render() {}
        }
        service.prepare()
        val exam = service.uploader.submitExam(frames(2, left, right), "exam", "", null, 0, null, ProcessedListener(service))
        graph.preferences.get().currentExamId = exam.id
        // With attachAt, the test waits until the service reports the exam in that state, so the
        // view model joins an exam that is already under way.
        if (attachAt != null) awaitUntil { (service.binder as ExamSubmitter).exam(exam.id)?.state == attachAt }
        vm.attachExam(service.binder as ExamSubmitter)
        vm.eventSender.start()
        return vm
    }

    @Test
    fun theChatTakesTheKitIdAndReachesTheResultsOnceTheServerAnswers() {
        val vm = analyse(0x95d0bb, 0x789761)
        awaitUntil { vm.eventSender.expectsInput }
        vm.eventSender.input("12345678")
        // The exam goes through every server step; its results take the chat on to the results questions.
        awaitUntil { vm.eventSender.answers == listOf("Continue") }
        vm.eventSender.answer(0)
        vm.eventSender.answer(0)
        assertEquals(listOf("results"), opened)
        assertEquals(AnalysisState.ConsentStep.CONSENT, vm.state.consent)
    }

    @Test
    fun anOrderWithTheAnalysisFlowGoesOnToTheEligibilityQuestionsInsteadOfTheConsent() {
        val vm = analyse(0x080808, 0x080808)
        // The ANALYSIS order value is set after the exam is submitted, so only the eligibility
        // trigger below can act on it.
        AppContainer.component.orderManager.get().orders[OrderSection.Type.ANALYSIS] = OrderValue.Analysis("true")
        vm.onTrigger("ANALYSIS_ELIGIBILITY_DONE_TRIGGER", null)
        assertEquals(listOf("eligibility"), opened)
        assertEquals(null, vm.state.consent)
    }

    @Test
    fun aScreenAttachedOnlyOnceTheImagesAreSentStillTakesTheResults() {
        val vm = analyse(0x95d0bb, 0x789761, attachAt = ExamState2.FRAMES_SENT)
        awaitUntil { vm.eventSender.expectsInput }
        vm.eventSender.input("12345678")
        awaitUntil { vm.eventSender.answers == listOf("Continue") }
    }

    @Test
    fun aScreenAttachedOnceTheLocalAlgoIsDoneMarksItOnceAndAValidKitIdClearsTheError() {
        // Signed out, the exam stays at LOCAL_ALGO_SUCCESS: nothing reaches the server.
        val vm = analyse(0x95d0bb, 0x789761, attachAt = ExamState2.LOCAL_ALGO_SUCCESS, signedIn = false)
        // The view model joins after the local algo has ended, yet exactly one end event must be
        // tracked.
        assertEquals(1, events.count { it == "Local algo Run Ended" })
        vm.onTrigger("ANALYSIS_KIT_ID_SEND_TAPPED_TRIGGER", "12")
        // A two-digit kit id sets the invalid-id error, and an eight-digit one clears it.
        assertEquals(AnalysisState.AnalysisErrorType.INVALID_ID_NUMBER, vm.state.error)
        vm.onTrigger("ANALYSIS_KIT_ID_SEND_TAPPED_TRIGGER", "12345678")
        assertEquals(null, vm.state.error)
    }

    @Test
    fun aDarkScanShowsItsBoundaryErrorOnceTheIntroIsDone() {
        val vm = analyse(0x080808, 0x080808)
        // The boundary error is set while queued work runs, so it is awaited rather than read at
        // once.
        awaitUntil { vm.state.error != null }
        assertEquals(AnalysisState.AnalysisErrorType.BOUNDARY_GENERAL, vm.state.error)
    }
}

/** Runs the main looper until [done], for at most 20 s: the exam's server calls answer on other threads. */
internal fun awaitUntil(done: () -> Boolean) {
    // The deadline is 20 s of wall time; once it passes, the assertTrue fails the test instead of
    // leaving it waiting forever.
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        assertTrue(System.currentTimeMillis() < end)
        // Each round runs the main looper's queued work and then sleeps 20 ms, so answers arriving
        // on other threads can be posted before the next check.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
