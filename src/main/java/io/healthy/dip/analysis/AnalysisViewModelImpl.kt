/*
 * Runs the analysis screen of the exam flow by driving a chat session built in init and by
 * reacting to exam status updates from an attached ExamSubmitter. Named triggers from the session
 * arrive in onTrigger and open screens, validate the kit ID or escalate sending timeouts. Exam
 * states arrive through examListener in onExamStatus and become boundary errors, results errors or
 * the success events that move the chat on. Every change to the mutable fields is followed by
 * publishState, which rebuilds AnalysisState and renders the view. attachExam must be given a
 * service before any exam updates arrive; it also replays the current exam state.
 */
package io.healthy.dip.analysis

import io.healthy.core.exam.ExamError
import io.healthy.core.exam.ExamState2
import io.healthy.dip.analysis.AnalysisState.AnalysisErrorType
import io.healthy.dip.analysis.AnalysisState.ConsentStep
import io.healthy.dip.history.DoctorsNoteRepository
import io.healthy.urine.model.Model
import io.healthy.urine.model.reducers.Actions
import io.healthy.urine.model.resultsDemoFlowEnabled
import io.healthy.urine.model.toggleChatSound
import kotlinx.coroutines.SupervisorJob
import unnamed.AnalysisView
import unnamed.Analytics
import unnamed.AnalyticsEvent
import unnamed.AppStateStore
import unnamed.AppUtils
import unnamed.ChatInputConfig
import unnamed.Dependencies
import unnamed.EventReporter
import unnamed.ExamInfo
import unnamed.ExamListener
import unnamed.ExamSubmitter
import unnamed.DispatcherProvider
import unnamed.clearCurrentExam
import unnamed.closeExam
import unnamed.currentExamId
import unnamed.examRepository
import unnamed.isNetworkAvailable
import unnamed.setAlgoRunning
import unnamed.setAlgoStart
import unnamed.OrderSection
import unnamed.KitIdValidator
import unnamed.Logger
import unnamed.NextFlowRepository
import unnamed.OrderManager
import unnamed.Session
import unnamed.SessionImpl
import unnamed.StoreLocatorRepository
import unnamed.pcpSkippedTask
import unnamed.processIoTask
import io.healthy.dip.questionnaire.QuestionnaireRepository

class AnalysisViewModelImpl(
  private val model: Model,
  private val preferences: Dependencies,
  private val appUtils: AppUtils,
  val algoJob: AppStateStore,
  private val orderManager: OrderManager,
  private val nextFlowRepository: NextFlowRepository,
  val questionnaireRepository: QuestionnaireRepository,
  private val storeLocatorRepository: StoreLocatorRepository,
  private val doctorsNoteRepository: DoctorsNoteRepository,
  private val scope: DispatcherProvider,
  private val analytics: Analytics,
  sessionConfig: Any?,
  session: Session?
) : Session.Listener {
  /**
   * Rendered at the end of every publishState; while null, only the state object is rebuilt.
   */
  var view: AnalysisView? = null
  var state = AnalysisState()
  /**
   * Set only by attachExam; while null, exam lookups and kit ID saving are skipped.
   */
  var examSession: ExamSubmitter? = null
  /**
   * Passed as the job to each processIoTask call in this class.
   */
  private val job = SupervisorJob()
  /**
   * Until this is set, publishState holds back boundary errors.
   */
  var introComplete = false
  /**
   * Until this is set, publishState holds back sending and results errors.
   */
  var sendingIntroComplete = false
  /**
   * Set by results errors, a corrupted exam and a failed doctor's note fetch; the sending-timeout
   * trigger then leaves errorState alone.
   */
  var hasFatalError = false
  /**
   * Makes onSendingEnded and onResultsError run at most once between them, so whichever exam state
   * comes first decides the outcome.
   */
  var resultsHandled = false
  var consentStep: ConsentStep? = null
  var errorState: AnalysisErrorType? = null
  /**
   * The first timeout with a network sets this and shows SENDING_INFO; nothing in this class
   * resets it.
   */
  var sendingTimedOut = false

  // The names the screen saves and restores the state under.
  var error: AnalysisErrorType? by this::errorState
  var consent: ConsentStep? by this::consentStep
  var canDisplayLocalAlgoError = true
  var canDisplayPostLocalAlgoFatalError = true
  var postLocalAlgoFatalErrorDisplayed = false

  /** The preferences the screen reads the PCP status and the cooldown from. */
  val appStateStore: Dependencies get() = preferences

  /** Who hears that the exam failed on this screen, e.g. by timing out. */
  val examFailureListener get() = this

  /**
   * The same instance is added in attachExam and removed in attachExam(null) and detachFromExam,
   * so removal always matches what was added.
   */
  private val examListener: ExamListener = ExamListener { examId, examState -> onExamStatus(examId, examState) }

  val eventSender: Session

  init {
    // The chat config comes from the chat_input_analysis JSON plus the mandatoryPcp and
    // demoFlowEnabled flags, and setting the listener routes triggers and sound toggles back here.
    eventSender = SessionImpl(
      config = ChatInputConfig(
        appUtils.loadJson("chat_input_analysis"),
        mapOf(
          "mandatoryPcp" to model.state.scanFlowState.pcpFlowMandatory,
          "demoFlowEnabled" to model.resultsDemoFlowEnabled()
        ),
        null
      ),
      sessionConfig, analytics.delegate, soundOn = model.state.scanFlowState.isSoundOn
    ).also { it.listener = this }
    // The view is not set yet, so this only builds the first state around the new session.
    publishState()
  }

  val chat: Session get() = eventSender

  /**
   * Rebuilds the state after the error and consent fields were restored through their delegates.
   */
  fun onStateRestored() = publishState()

  fun onFailure(reason: ExamInfo.Reason) = orderManager.report(reason)

  /**
   * Trigger names not listed below are ignored.
   */
  override fun onTrigger(triggerName: String, data: Any?) {
    Logger.i("")
    when (triggerName) {
      "ANALYSIS_SYMPTOMS_DONE_TRIGGER" -> view?.openSymptoms()
      "ANALYSIS_ELIGIBILITY_DONE_TRIGGER" -> {
        // With an analysis order the eligibility screen opens; without one the consent step is
        // shown instead.
        val analysisFlow = orderManager.orders[OrderSection.Type.ANALYSIS]
        if (analysisFlow != null) view?.openEligibility()
        else {
          consentStep = ConsentStep.CONSENT
          publishState()
        }
      }
      "ANALYSIS_PCP_DONE_TRIGGER" -> view?.openPcp()
      "ANALYSIS_PCP_SKIPPED_TRIGGER" -> {
        // Throws when there is no current order, before any task or event is sent.
        val orderId = orderManager.current?.orderId
          ?: throw java.lang.IllegalStateException("Current order null")
        // The skipped-PCP task runs as an IO task, then HAS_RESULTS and the two events are
        // reported in this order.
        scope.processIoTask(job, pcpSkippedTask(this@AnalysisViewModelImpl, orderId), null)
        orderManager.report(ExamInfo.Status.HAS_RESULTS)
        EventReporter.report("ANALYSIS_PCP_FLOW_FINISHED_EVENT", sender = eventSender)
        EventReporter.report("ANALYSIS_SKIPPED_PCP_EVENT", sender = eventSender)
      }
      "ANALYSIS_INTRO_COMPLETE_TRIGGER" -> {
        introComplete = true
        publishState()
      }
      "ANALYSIS_KIT_ID_SEND_TAPPED_TRIGGER" -> {
        val kitId = data.toString()
        // A valid ID clears the error, is stored on the current exam and saved; the exam is
        // started only if its local algo already succeeded, otherwise the ID just waits on the
        // exam.
        if (KitIdValidator.isValidIdNumber(kitId)) {
          errorState = null
          publishState()
          examSession?.let { session ->
            val exam = session.exam(preferences.currentExamId ?: error("currentExamId is null"))!!
            exam.kitId = data.toString()
            session.service.examRepository.save()
            if (exam.state == ExamState2.LOCAL_ALGO_SUCCESS) {
              session.service.startExam(exam)
            }
          }
          // Reported for every valid ID, even when no exam session is attached.
          EventReporter.report("ANALYSIS_KIT_ID_SUCCESS_EVENT", sender = eventSender)
        } else {
          errorState = AnalysisErrorType.INVALID_ID_NUMBER
          publishState()
        }
      }
      "ANALYSIS_SENDING_INTRO_COMPLETE_TRIGGER" -> {
        sendingIntroComplete = true
        publishState()
      }
      "ANALYSIS_SENDING_TIMEOUT_TRIGGER" -> {
        // a fatal error stays in place
        if (!hasFatalError) {
          // Trace: with no network, every timeout gives SENDING_NETWORK; with a network, the first
          // gives SENDING_INFO; a later one clears the error and reports results success if the
          // exam is ORDER_ALGO_SUCCESS_PARTNER_PENDING, and otherwise gives SENDING_SUPPORT.
          errorState = if (!appUtils.isNetworkAvailable()) {
            AnalysisErrorType.SENDING_NETWORK
          } else {
            if (sendingTimedOut) {
              if (examSession?.exam(preferences.currentExamId)?.state == ExamState2.ORDER_ALGO_SUCCESS_PARTNER_PENDING) {
                EventReporter.report(
                  "ANALYSIS_SENDING_SUCCESS_RESULTS_EVENT", sender = eventSender
                )
                null
              } else {
                AnalysisErrorType.SENDING_SUPPORT
              }
            } else {
              sendingTimedOut = true
              AnalysisErrorType.SENDING_INFO
            }
          }
          publishState()
        }
      }
      "ANALYSIS_RESULTS_DONE_TRIGGER" -> view?.openResults()
    }
  }

  override fun toggleChatSound() {
    model.toggleChatSound(analytics)
  }

  /**
   * Fetches the note as an IO task; success stores the letter in the model and sends the PCP or
   * results success event, chosen by withPcpFlow.
   */
  fun getDoctorsNoteFromServer() {
    val orderId = orderManager.current?.orderId ?: error("Current order null")
    scope.processIoTask(job, { doctorsNoteRepository.getDoctorsNoteFromServer(orderId) },
      { doctorsNoteResult ->
        when (doctorsNoteResult) {
          is DoctorsNoteRepository.DoctorsNoteResult.Success -> {
            model.dispatchAndSave(Actions.UpdateDoctorNoteLetterContent(doctorsNoteResult.letterContent))
            eventSender.sendEvent(Session.Event(if (model.state.scanFlowState.withPcpFlow) {
              "ANALYSIS_SENDING_SUCCESS_PCP_EVENT"
            } else {
              "ANALYSIS_SENDING_SUCCESS_RESULTS_EVENT"
            }))
          }
          is DoctorsNoteRepository.DoctorsNoteResult.Failure -> {
            // Marked fatal so a later sending timeout cannot replace this error.
            errorState = AnalysisErrorType.GET_DOCTORS_NOTE_FATAL_ERROR
            hasFatalError = true
            publishState()
          }
        }
      })

  }

  /** The user answered the consent dialog: consenting ends the step, closing it warns first. */
  fun onConsentAnswered(step: ConsentStep?) {
    // A null step stores the consent in the model and, once assigned to consentStep, removes the
    // dialog from the state.
    if (step == null) model.dispatchAndSave(Actions.MarkConsented())
    consentStep = step
    publishState()
  }

  /**
   * Only clears the error; sendingTimedOut stays set, so the next timeout skips SENDING_INFO.
   */
  fun retrySending() {
    EventReporter.report("ANALYSIS_SENDING_RETRY_EVENT", sender = eventSender)
    errorState = null
    publishState()
  }

  fun requestSupport() {
    analytics.logEvent(AnalyticsEvent.SUPPORT_CLICKED, "From Flow")
    // The current exam is cleared before the view takes over for support.
    preferences.clearCurrentExam()
    view?.onSupportRequested()
  }

  /**
   * A null or unmatched error becomes BOUNDARY_GENERAL; the exam is then detached so no later
   * status for it is handled.
   */
  private fun showBoundaryError(error: ExamError?) {
    Logger.i("error type: $error")
    errorState = when (error) {
      ExamError.BOUNDARY_FOCUS -> AnalysisErrorType.BOUNDARY_FOCUS
      ExamError.BOUNDARY_NORMALIZER -> AnalysisErrorType.BOUNDARY_NORMALIZER
      ExamError.BOUNDARY_STICK -> AnalysisErrorType.BOUNDARY_STICK
      ExamError.BOUNDARY_SHADOW -> AnalysisErrorType.BOUNDARY_SHADOW
      ExamError.BOUNDARY_REFLECTION -> AnalysisErrorType.BOUNDARY_REFLECTION
      ExamError.BOUNDARY_COLOR -> AnalysisErrorType.BOUNDARY_COLOR
      ExamError.BOUNDARY_STICK_FACE_DOWN -> AnalysisErrorType.BOUNDARY_STICK_FACE_DOWN
      else -> AnalysisErrorType.BOUNDARY_GENERAL
    }
    detachFromExam()
    publishState()
  }

  /**
   * Cancels the algo job and resets the stored algo start to 0 and the running flag before
   * reporting success to the chat.
   */
  private fun onLocalAlgoDone() {
    Logger.i("")
    algoJob.cancel()
    preferences.setAlgoStart(0L)
    preferences.setAlgoRunning(false)
    analytics.logEvent(AnalyticsEvent.LOCAL_ALGO_DONE)
    EventReporter.report("ANALYSIS_ALGO_SUCCESS_EVENT", sender = eventSender)
  }

  private fun onResultsError() {
    Logger.i("")
    if (resultsHandled) return
    resultsHandled = true
    // The error is read before detachFromExam, which clears the current exam ID it is looked up
    // by.
    val error = examSession?.errorFor(preferences.currentExamId)
    errorState = when (error) {
      ExamError.RESULTS_DRY_STICK -> AnalysisErrorType.RESULTS_DRY_STICK
      ExamError.RESULTS_FLOW_MISMATCH -> AnalysisErrorType.RESULTS_FLOW_MISMATCH
      ExamError.USED_QR -> AnalysisErrorType.USED_QR
      else -> AnalysisErrorType.RESULTS_GENERAL_ERROR
    }
    hasFatalError = true
    detachFromExam()
    publishState()
  }

  private fun onSendingEnded() {
    Logger.i("")
    if (resultsHandled) return
    resultsHandled = true
    errorState = null
    publishState()
    analytics.logEvent(AnalyticsEvent.ORDER_SENDING_ENDED, arrayOf(), true, null)
    // With doctor's notes, the success event is sent only after the note fetch succeeds.
    if (model.state.resultsState.hasDoctorNotes) {
      getDoctorsNoteFromServer()
    } else {
      eventSender.sendEvent(Session.Event(if (model.state.scanFlowState.withPcpFlow) {
        "ANALYSIS_SENDING_SUCCESS_PCP_EVENT"
      } else {
        "ANALYSIS_SENDING_SUCCESS_RESULTS_EVENT"
      }))
    }
  }

  /**
   * Synchronized so the listener callbacks and the replay from attachExam run one at a time on
   * this instance.
   */
  @Synchronized private fun onExamStatus(
    examId: String?,
    examState: ExamState2?
  ) {
    // A null ID falls back to the current exam and a null state is looked up; the replay from
    // attachExam, e.g. (null, LOCAL_ALGO_SUCCESS), reaches onLocalAlgoDone this way.
    val id = examId ?: preferences.currentExamId
    val state = examState ?: id?.let { examSession?.exam(it)?.state }
    // Updates for any other exam are dropped; after detachFromExam the current ID is null, so
    // every update is dropped.
    if (id != null && id == preferences.currentExamId) when (state) {
      ExamState2.STARTED -> {
      }
      ExamState2.LOCAL_ALGO_FAILED -> {
        showBoundaryError(examSession?.errorFor(preferences.currentExamId))
      }
      ExamState2.LOCAL_ALGO_SUCCESS -> {
        onLocalAlgoDone()
      }
      ExamState2.EXAM_SENT -> {
      }
      ExamState2.TRACE_SENT -> {
      }
      // FRAMES_SENT follows the results: replayed on attach, it stands for them.
      ExamState2.RESULTS_RECEIVED, ExamState2.FRAMES_SENT -> {
        if (resultsHandled) return
        // Results present means success; an empty or missing list counts as a results error.
        if (examSession?.exam(id)?.results?.isNotEmpty() == true) {
          onSendingEnded()
        } else {
          onResultsError()
        }
      }
      // Counts as success without checking the results list.
      ExamState2.ORDER_ALGO_SUCCESS_PARTNER_SUCCESS -> onSendingEnded()
      ExamState2.RESULTS_FAILED,
      ExamState2.RESULTS_TERMINATED,
      ExamState2.ORDER_ALGO_FAILED -> onResultsError()
      ExamState2.EXAM_CORRUPTED -> {
        errorState = AnalysisErrorType.EXAM_CORRUPTED
        hasFatalError = true
        detachFromExam()
        publishState()
      }
      else -> Logger.i("$state")
    }
  }

  /**
   * The listener is removed first, then the exam is closed while the current ID is still known,
   * and only then is the ID cleared.
   */
  private fun detachFromExam() {
    Logger.i("")
    examSession?.removeListener(examListener)
    examSession?.let { it.service.closeExam(preferences.currentExamId) }
    preferences.clearCurrentExam()
  }

  fun attachExam(service: ExamSubmitter?) {
    if (service == null) {
      // Passing null detaches the listener from the old session and leaves no session attached.
      examSession?.removeListener(examListener)
      examSession = service
    } else {
      examSession = service
      service.addListener(examListener)
      // A missing exam or a state of STARTED, EXAM_SENT or TRACE_SENT needs no replay; live
      // updates will follow through the listener.
      val state = service.exam(preferences.currentExamId)?.state
      if (state.let {
          it != null && it !in listOf(
            ExamState2.STARTED, ExamState2.EXAM_SENT, ExamState2.TRACE_SENT
          )
        }) {
        val examError = service.errorFor(preferences.currentExamId)
        // Only a non-recoverable error on an exam that is not corrupted becomes a boundary error.
        // Everything else, including a corrupted exam, first marks the local algo as done (the
        // replay does that for LOCAL_ALGO_SUCCESS) and then replays the state.
        if (examError
            ?.let { !it.recoverable && service.exam(preferences.currentExamId)?.state != ExamState2.EXAM_CORRUPTED } == true
        ) {
          showBoundaryError(examError)
        } else {
          if (state != ExamState2.LOCAL_ALGO_SUCCESS) onLocalAlgoDone()
          onExamStatus(null, state) // process current state in case it was missed
        }
      }
    }
  }

  // boundary errors wait for the intro, sending and results errors for the sending intro
  private fun publishState() {
    // A fresh state object is built every time, so every field is recomputed from the current
    // fields.
    state = AnalysisState().also {
      it.session = eventSender
      // Example: SENDING_NETWORK before the sending intro gives a null error; the
      // ANALYSIS_SENDING_INTRO_COMPLETE_TRIGGER republishes and shows it, while INVALID_ID_NUMBER
      // is shown at once.
      it.error = when (errorState) {
        AnalysisErrorType.BOUNDARY_GENERAL,
        AnalysisErrorType.BOUNDARY_SHADOW,
        AnalysisErrorType.BOUNDARY_REFLECTION,
        AnalysisErrorType.BOUNDARY_FOCUS,
        AnalysisErrorType.BOUNDARY_COLOR,
        AnalysisErrorType.BOUNDARY_STICK,
        AnalysisErrorType.BOUNDARY_NORMALIZER,
        AnalysisErrorType.BOUNDARY_STICK_FACE_DOWN -> if (introComplete) errorState else null
        AnalysisErrorType.SENDING_INFO,
        AnalysisErrorType.SENDING_NETWORK,
        AnalysisErrorType.SENDING_SUPPORT,
        AnalysisErrorType.RESULTS_FLOW_MISMATCH,
        AnalysisErrorType.RESULTS_DRY_STICK,
        AnalysisErrorType.RESULTS_GENERAL_ERROR,
        AnalysisErrorType.GET_DOCTORS_NOTE_FATAL_ERROR,
        AnalysisErrorType.USED_QR,
        AnalysisErrorType.EXAM_CORRUPTED -> if (sendingIntroComplete) errorState else null
        else -> errorState
      }
      it.consent = consentStep
      it.privacyUrl = model.state.clientState.privacyUrl
      it.termsUrl = model.state.clientState.termsUrl

    }
    // Rendering comes after the new state is assigned, so the view reads the state just built.
    view?.render()
  }
}
