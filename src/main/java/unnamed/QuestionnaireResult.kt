package unnamed

import io.healthy.dip.questionnaire.QuestionnaireError

/**
 * Outcome of a QuestionnaireRepository server call.
 */
sealed class QuestionnaireResult {
    class Success : QuestionnaireResult()

    data class Error(val exception: QuestionnaireError) : QuestionnaireResult()

    /**
     * The PCP confirmation status, as a PcpState name.
     */
    data class Confirmed(val status: String) : QuestionnaireResult()
}
