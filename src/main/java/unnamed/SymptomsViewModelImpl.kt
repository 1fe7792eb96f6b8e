/*
 * Drives the symptoms step: it builds a chat session and, unless the stored symptom answers are
 * already filled, a question flow over them. Initialization picks QUESTIONS or CHAT mode.
 * Questionnaire callbacks store answers and switch to CHAT once the answers are complete.
 * sendSymptoms then uploads them on the io dispatcher and sends a doctor event to the session.
 * Session triggers update the upload error or open screens on the attached view. Each change to
 * stage, error or controllers ends in publishState, which rebuilds the state and redraws the view.
 */
package unnamed

import io.healthy.dip.questionnaire.QuestionnaireRepository
import io.healthy.dip.symptoms.SymptomsViewState
import io.healthy.urine.model.Model
import io.healthy.urine.model.toggleChatSound
import kotlinx.coroutines.Job
import org.json.JSONObject

class SymptomsViewModelImpl(
    private val model: Model,
    private val scope: DispatcherProvider,
    private val questionnaireRepository: QuestionnaireRepository,
    private val appUtils: AppUtils,
    private val preferences: Dependencies,
    private val analytics: AnalyticsLogger,
    private val dispatcher: DispatcherProvider,
    val orderManager: OrderManager,
    session: Session?
) : Session.Listener, EligibilityResult.Listener {

    /**
     * Parent job for every upload coroutine that sendSymptoms starts.
     */
    private val job = Job()
    val flowController: Session
    private val questionnaireType = QuestionnaireRepository.QuestionnaireSection.SYMPTOMS
    /**
     * Construction fails if the order manager has no SYMPTOMS entry, and the cast throws if that
     * entry is another OrderValue type.
     */
    private val symptomsFlow =
        checkNotNull(orderManager.orders[OrderSection.Type.SYMPTOMS]) as OrderValue.Symptoms
    var view: SymptomsView? = null
    private var symptomsRequest: AnswerSet? = null
    private var questionsController: EligibilityResult? = null
    var stage: SymptomsViewState.Mode
    var sendError: SymptomsViewState.Error? = null
    /**
     * Set by the first sending timeout while the network is up, so later timeouts escalate to
     * UPLOAD_SUPPORT; nothing here clears it.
     */
    private var uploadRetried = false
    var state = SymptomsViewState()

    init {
        val chatInput = appUtils.loadJson("chat_input_symptoms")

        val surveyWasShown = ChatLayoutUtils.shouldShowSurvey(
            preferences,
            model.state.clientState.surveyUrl, model.state.clientState.successCounter
        )
        val flowParams = ChatInputConfig(
            chatInput,
            mapOf("showSurvey" to surveyWasShown),
            null
        )
        val logger = analytics.delegate
        flowController = SessionImpl(
            flowParams, dispatcher, logger,
            soundOn = model.state.scanFlowState.isSoundOn
        ).also {
            // Registers this view model so session triggers reach onTrigger.
            it.listener = this
        }

        // Filled stored answers skip the questions and start the upload at once in CHAT mode;
        // otherwise answers are created if missing and a questions controller is built over them.
        val seed = if (questionnaireRepository.getSymptomsAnswers()?.isFilled == true) {
            sendSymptoms()
            SymptomsViewState.Mode.CHAT
        } else {
            // initialize must populate the symptoms answers; if it does not, construction fails
            // with the message below.
            val answers = if (questionnaireRepository.getSymptomsAnswers() == null) {
                questionnaireRepository.initialize(questionnaireType)
                checkNotNull(questionnaireRepository.getSymptomsAnswers()) {
                    "Symptoms answers initialization didn't succeed"
                }
            } else {
                questionnaireRepository.getSymptomsAnswers()!!
            }
            // The answer set id becomes the AnswerSet request carried in the published state.
            checkNotNull(questionnaireRepository.getSymptomsAnswers()?.answerSetId) {
                "Symptoms answers data not initialized"
            }.let {
                symptomsRequest = AnswerSet("symptoms", it)
            }
            questionsController = QuestionsController(
                answers.questions,
                answers.answers,
                answers.answerIds
            ).also {
                it.listener = this
            }
            SymptomsViewState.Mode.QUESTIONS
        }
        stage = seed
        publishState()
    }

    override fun onTrigger(triggerName: String, `data`: Any?) {
        when (triggerName) {
            "SYMPTOMS_SENDING_TIMEOUT_TRIGGER" -> {
                // A recorded fatal server error is never replaced by a timeout. Example with the
                // network up: the first timeout gives UPLOAD_PROBLEMS and sets uploadRetried, the
                // second gives UPLOAD_SUPPORT; with no network any timeout gives NO_NETWORK.
                if (sendError !== SymptomsViewState.Error.FATAL_SERVER_ERROR) {
                    sendError = if (!appUtils.isNetworkAvailable()) {
                        SymptomsViewState.Error.NO_NETWORK
                    } else if (uploadRetried) {
                        SymptomsViewState.Error.UPLOAD_SUPPORT
                    } else {
                        uploadRetried = true
                        SymptomsViewState.Error.UPLOAD_PROBLEMS
                    }
                    publishState()
                }
            }
            "SYMPTOMS_FLOW_WILL_FINISH" -> {
                // Requests an in-app review only when the scan flow state enables it and a view is
                // attached.
                if (model.state.scanFlowState.showInAppReview) {
                    view?.onReviewRequested()
                }
            }
            "SYMPTOMS_SURVEY_TRIGGER" -> {
                updateSurveyVisibility()
            }
            "SYMPTOMS_DONE_TRIGGER" -> {
                // Passes false, whereas the survey trigger passes the computed survey flag through
                // updateSurveyVisibility.
                view?.openMainScreen(false)
            }
        }
    }

    override fun toggleChatSound() {
        model.toggleChatSound(analytics)
    }

    override fun onAnswersChanged(answerIds: MutableList<Int>?) {
        // Stores the selected answer ids under the SYMPTOMS section; null is passed on unchanged.
        questionnaireRepository.setAnswerIds(questionnaireType, answerIds)
    }

    override fun onAnswersUpdated(complete: Boolean, answers: JSONObject?) {
        questionnaireRepository.updateAnswers(questionnaireType, complete, answers)
        // Only a complete answer set reports CLIENT_HAS_SYMPTOMS, switches to CHAT and starts the
        // upload; partial updates are only stored.
        if (complete) {
            orderManager.report(ExamInfo.Status.CLIENT_HAS_SYMPTOMS)
            stage = SymptomsViewState.Mode.CHAT
            sendSymptoms()
            publishState()
        }
    }

    /**
     * Resets from the questions controller are ignored.
     */
    override fun onReset() {
    }

    // The survey check only runs while a view is attached
    fun updateSurveyVisibility() = view?.openMainScreen(
        ChatLayoutUtils.shouldShowSurvey(
            preferences, model.state.clientState.surveyUrl,
            model.state.clientState.successCounter
        )
    )

    /**
     * Logs a waiting event and uploads the stored answers for the current order; it throws at once
     * when there is no current order.
     */
    fun sendSymptoms() {
        analytics.logEvent(AnalyticsEvent.SEND_SYMPTOMS_WAITING)
        val orderId = checkNotNull(orderManager.current?.orderId) { "Current order null" }
        scope.processIoTask(job, {
            questionnaireRepository.setQuestionnaireAnswers(orderId)
        }, onResult = { result ->
            if (result is QuestionnaireResult.Success) {
                // On success the error is cleared and PENDING_DIAGNOSIS reported. The session gets
                // the active or inactive doctor event, and then the repository's answers and its
                // eligibility, symptoms and pcp states are reset. Any other result type is
                // ignored.
                sendError = null
                publishState()
                analytics.logEvent(AnalyticsEvent.SEND_SYMPTOMS_ENDED)
                orderManager.report(ExamInfo.Status.PENDING_DIAGNOSIS)
                val event = if (symptomsFlow.isActive) {
                    "SYMPTOMS_DOCTOR_ACTIVE_EVENT"
                } else {
                    "SYMPTOMS_DOCTOR_INACTIVE_EVENT"
                }
                flowController.sendEvent(Session.Event(event))
                questionnaireRepository.apply {
                    resetAnswers()
                    eligibilityState.reset()
                    symptomsState.reset()
                    pcpState.reset()
                }
            } else if (result is QuestionnaireResult.Error) {
                // A recoverable error calls sendSymptoms again at once, logging another waiting
                // event; any other error records FATAL_SERVER_ERROR, which later timeouts then
                // leave in place.
                if (result.exception.isRecoverable()) {
                    sendSymptoms()
                } else {
                    sendError = SymptomsViewState.Error.FATAL_SERVER_ERROR
                    publishState()
                }
            }
        })
    }

    fun publishState() {
        // Replaces state with a new snapshot built from the current stage, controllers, request
        // and error; with no view attached only state changes.
        state = SymptomsViewState().apply {
            mode = stage
            eligibilityResult = this@SymptomsViewModelImpl.questionsController
            answerSet = this@SymptomsViewModelImpl.symptomsRequest
            chatStore = this@SymptomsViewModelImpl.flowController
            error = this@SymptomsViewModelImpl.sendError
        }
        view?.updateView()
    }
}
