package unnamed

import java.io.Serializable

/**
 * The user's answer to one question; each kind of answer implements it.
 */
interface Answer : Serializable

/** The ids of the rows chosen for a select question. */
data class SelectionAnswer(val ids: List<String>) : Answer

/** The text (or date, as yyyy-MM-dd) given for a question. */
data class TextAnswer(val text: String) : Answer
