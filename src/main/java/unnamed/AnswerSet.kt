package unnamed

import java.io.Serializable

/** Names a questionnaire section's answers: the questionnaire and the id of this set of answers. */
data class AnswerSet(val name: String, val id: Int) : Serializable
