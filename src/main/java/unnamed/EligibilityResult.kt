package unnamed

import org.json.JSONObject
import java.io.Serializable

/**
 * A questionnaire being answered: its questions, the one asked now and the answers so far. It tells its
 * listener of each step, of the end, and of a deal-breaker.
 */
interface EligibilityResult : Serializable {
    var listener: Listener?

    /** The question asked now; null once the questionnaire has ended. */
    val current: Question?

    fun answerFor(question: Question): Answer?

    /** Records the answer to the current question and moves on by its rules. */
    fun answer(answer: Answer)

    /** Goes back to the question asked before; false on the first one. */
    fun back(): Boolean

    interface Listener {
        /** The questions asked so far (their indices), to resume at the same one. */
        fun onAnswersChanged(answerIds: MutableList<Int>?)

        /** The answers so far; complete once the last question is answered. */
        fun onAnswersUpdated(complete: Boolean, answers: JSONObject?)

        fun onReset()

        /** An answer ended the questionnaire (a rule said TERMINATE). */
        fun onDealBreaker() {}
    }
}
