package unnamed

import org.json.JSONArray

/**
 * A questionnaire as the server sent it: its questions, id and version.
 */
data class QuestionnaireTemplate(val questions: JSONArray, val questionnaireId: String, val version: Int)
