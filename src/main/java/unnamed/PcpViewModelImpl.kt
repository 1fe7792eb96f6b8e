/*
 * The mutable fields below are the working state; only updateState turns them into a UiState and
 * asks the renderer to draw. Control starts in startPcp, called from init, and takes one of three
 * paths: send, show, or fetch. It comes back through onQuestionnaireFetched or through the
 * QuestionsController listener callbacks, which store each answer and start sendAnswers once the
 * answers are complete.
 */
package unnamed

import io.healthy.dip.pcp.PcpError
import io.healthy.dip.pcp.PcpState
import io.healthy.dip.questionnaire.QuestionnaireRepository
import io.healthy.dip.questionnaire.QuestionnaireRepository.QuestionnaireSection
import kotlinx.coroutines.Job
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * Drives the PCP screen: shows the PCP questionnaire kept on disk (fetching it when none is), stores each
 * answer, and once complete sends the answers, keeps the PCP confirmation status in the settings and
 * finishes. A failed fetch, a failed send and a send that takes too long each set their error.
 */
class PcpViewModelImpl(
    @JvmField val taskContext: DispatcherProvider,
    @Suppress("UNUSED_PARAMETER") server: ApiClient,
    private val settings: Dependencies,
    val questionnaireRepository: QuestionnaireRepository,
    val analytics: AnalyticsLogger,
    private val orderManager: OrderManager = AppContainer.component.orderManagerProvider.get(),
) : EligibilityResult.Listener {
    /**
     * An immutable snapshot built only in updateState, so a field changed without a following
     * updateState never reaches the screen.
     */
    class UiState(
        val isLoading: Boolean = false,
        val state: PcpState? = null,
        val error: PcpError? = null,
        val answerSet: AnswerSet? = null,
        val eligibility: EligibilityResult? = null,
    )

    var pcpState: PcpState? = null
    var pcpError: PcpError? = null
    var isSurveyEntry = false
    var renderer: PcpRenderer? = null
    var uiState = UiState()
        private set
    private var isLoading = false
    private var answerSet: AnswerSet? = null
    private var eligibility: EligibilityResult? = null
    /**
     * The job passed to processIoTask as the scope of the send task.
     */
    @JvmField val taskScope = Job()

    /**
     * This runs inside the constructor, before any renderer can be set, so the first updateState
     * here only fills uiState.
     */
    init {
        startPcp()
    }

    /** Sends the answers when they are complete, else shows the questionnaire. */
    fun startPcp() {
        // Each start clears the previous error, so a retry does not begin by showing the old
        // failure.
        pcpError = null
        when {
            // Order matters: complete answers are sent before a stored template is considered, so
            // a fully answered questionnaire is sent without being shown again.
            questionnaireRepository.getPcpAnswers()?.isFilled == true -> sendAnswers()
            questionnaireRepository.getState(QuestionnaireSection.PCP).template != null -> showQuestions()
            else -> {
                // isLoading is set before updateState so the screen shows loading while
                // ResumeSessionAction runs.
                isLoading = true
                updateState()
                ResumeSessionAction(this).invoke()
            }
        }
    }

    /**
     * orderId is null when orderManager holds no exam info, and it is passed on as null.
     */
    suspend fun fetchQuestionnaire() = questionnaireRepository.fetchPcpQuestionnaire(orderManager.examInfo?.orderId)

    /** The fetched questionnaire is shown; a failed fetch shows its error. */
    fun onQuestionnaireFetched(result: Any?) {
        isLoading = false
        // Any result that is not an Error, null included, counts as a successful fetch and shows
        // the questions.
        if (result is QuestionnaireResult.Error) {
            pcpError = PcpError.FETCH_ERROR
            updateState()
        } else {
            showQuestions()
        }
    }

    private fun showQuestions() {
        // An answer set is created only when none exists, so answers kept from before are reused;
        // checkNotNull throws if initialize still leaves none.
        if (questionnaireRepository.getPcpAnswers() == null) questionnaireRepository.initialize(QuestionnaireSection.PCP)
        val answers = checkNotNull(questionnaireRepository.getPcpAnswers())
        answerSet = AnswerSet("pcp", checkNotNull(answers.answerSetId))
        // This view model becomes the controller's listener and so receives its onAnswersChanged
        // and onAnswersUpdated calls.
        eligibility = QuestionsController(answers.questions, answers.answers, answers.answerIds).also { it.listener = this }
        pcpState = PcpState.PCP_QUESTIONNAIRE
        updateState()
    }

    private fun sendAnswers() {
        pcpState = PcpState.PCP_SENDING
        isLoading = true
        updateState()
        taskContext.processIoTask(taskScope, {
            // A send still running after SEND_TIMEOUT_MS gives null, and the callback maps that to
            // TIMEOUT. The confirmation status is stored only after a send that is not an Error,
            // and only when the status call returns Confirmed.
            withTimeoutOrNull(SEND_TIMEOUT_MS) {
                (sendPcpAnswers(this@PcpViewModelImpl, orderManager.examInfo?.orderId) as QuestionnaireResult).also {
                    if (it !is QuestionnaireResult.Error) {
                        (getPcpConfirmationStatusBlock().invoke() as? QuestionnaireResult.Confirmed)?.let { status ->
                            settings.putString("pcpConfirmationStatus", status.status)
                        }
                    }
                }
            }
        }) { result ->
            isLoading = false
            when (result) {
                // A recoverable exception becomes COMMUNICATION_ERROR; any other exception becomes
                // PCP_ERROR.
                null -> pcpError = PcpError.TIMEOUT
                is QuestionnaireResult.Error ->
                    pcpError = if (result.exception.isRecoverable()) PcpError.COMMUNICATION_ERROR else PcpError.PCP_ERROR
                else -> {
                    pcpState = PcpState.PCP_FINISHED
                    // After a finished send, the stored PCP questionnaire state is reset.
                    questionnaireRepository.getState(QuestionnaireSection.PCP).reset()
                }
            }
            updateState()
        }
    }

    fun updateState() {
        uiState = UiState(isLoading, pcpState, pcpError, answerSet, eligibility)
        renderer?.renderState()
    }

    /**
     * Stores the indices of the questions asked, so a QuestionsController built later from them
     * resumes at the same question.
     */
    override fun onAnswersChanged(answerIds: MutableList<Int>?) =
        questionnaireRepository.setAnswerIds(QuestionnaireSection.PCP, answerIds)

    override fun onAnswersUpdated(complete: Boolean, answers: JSONObject?) {
        // The answers are stored before sending, because sendAnswers sends the answers the
        // repository holds.
        questionnaireRepository.updateAnswers(QuestionnaireSection.PCP, complete, answers)
        if (complete) sendAnswers()
    }

    /**
     * A reset from the controller is ignored.
     */
    override fun onReset() {}

    private companion object {
        /**
         * 60 seconds.
         */
        const val SEND_TIMEOUT_MS = 60_000L
    }
}
