package unnamed

import org.json.JSONArray
import org.json.JSONObject

/**
 * One questionnaire section's answers, with the questions and the questionnaire they answer.
 */
data class AnswersData(
    val answers: JSONObject? = null,
    val questions: JSONArray? = null,
    val questionnaireId: String? = null,
    val questionnaireVersion: Int? = null,
    val answerIds: List<Int>? = null,
    val isFilled: Boolean = false,
)
