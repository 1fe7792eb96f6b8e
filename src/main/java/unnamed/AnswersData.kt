package unnamed

import org.json.JSONArray
import org.json.JSONObject
import kotlin.random.Random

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
    /**
     * Tells this answer set from others; a new set gets a fresh id, copies keep it.
     */
    val answerSetId: Int? = Random.nextInt(1, Int.MAX_VALUE),
)
