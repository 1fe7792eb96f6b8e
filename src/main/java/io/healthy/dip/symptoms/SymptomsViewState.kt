package io.healthy.dip.symptoms

import java.io.Serializable
import unnamed.AnswerSet
import unnamed.EligibilityResult
import unnamed.Session

/**
 * What the symptoms screen shows: the questionnaire or the chat, what each needs, and the sending error.
 */
class SymptomsViewState {
    var mode = Mode.QUESTIONS
    var eligibilityResult: EligibilityResult? = null
    var answerSet: AnswerSet? = null
    var chatStore: Session? = null
    var error: Error? = null

    enum class Mode : Serializable { QUESTIONS, CHAT }

    /** Why sending the symptoms is stuck; each shows its dialog over the chat. */
    enum class Error : Serializable { NO_NETWORK, UPLOAD_PROBLEMS, UPLOAD_SUPPORT, FATAL_SERVER_ERROR }
}
