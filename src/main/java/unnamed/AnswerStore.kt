/*
 * Keeps one questionnaire section's template and answers as JSON in a file named after the
 * section, inside the questionnaires folder of an ExamFolderStore. The constructor reads any saved
 * file back into the two public fields. Callers change those fields and then call notifyChanged or
 * writeToDisk to store them, and reset clears both in memory and on disk.
 */
package unnamed

import org.json.JSONArray
import org.json.JSONObject

/**
 * One questionnaire section's template and answers, kept in questionnaires/{name}.json so a
 * restart finds them.
 */
class AnswerStore(val name: String, private val serializer: ExamFolderStore) {
    var template: QuestionnaireTemplate? = null
    var answers: AnswersData? = null

    init {
        (serializer.read(FOLDER, fileName()) as? JSONObject)?.let { saved ->
            saved.optJSONObject("template")?.let {
                // getJSONArray, getString and getInt throw JSONException when a saved template
                // lacks a key, and init has no catch, so a damaged template makes construction
                // fail.
                template = QuestionnaireTemplate(it.getJSONArray("questions"), it.getString("questionnaireId"), it.getInt("version"))
            }
            saved.optJSONObject("answers")?.let {
                // Missing answer keys fall back instead. An empty questionnaireId becomes null,
                // and an absent answerSetId stays null rather than getting a fresh random id.
                answers = AnswersData(
                    answers = it.optJSONObject("answers"),
                    questions = it.optJSONArray("questions"),
                    questionnaireId = it.optString("questionnaireId").ifEmpty { null },
                    questionnaireVersion = if (it.has("questionnaireVersion")) it.getInt("questionnaireVersion") else null,
                    answerIds = it.optJSONArray("answerIds")?.let { ids -> List(ids.length()) { i -> ids.getInt(i) } },
                    isFilled = it.optBoolean("isFilled"),
                    answerSetId = if (it.has("answerSetId")) it.getInt("answerSetId") else null,
                )
            }
        }
    }

    /**
     * Saves the change at once; a failed write is logged and the store carries on in memory.
     */
    fun notifyChanged() {
        writeToDisk()
    }

    fun writeToDisk(): Boolean = try {
        val json = JSONObject()
        template?.let {
            json.put("template", JSONObject().put("questions", it.questions)
                .put("questionnaireId", it.questionnaireId).put("version", it.version))
        }
        // org.json's put drops a key whose value is null, so null answer fields are left out of
        // the file and read back as absent.
        answers?.let {
            json.put("answers", JSONObject().put("answers", it.answers).put("questions", it.questions)
                .put("questionnaireId", it.questionnaireId).put("questionnaireVersion", it.questionnaireVersion)
                .put("answerIds", it.answerIds?.let { ids -> JSONArray(ids) }).put("isFilled", it.isFilled)
                .put("answerSetId", it.answerSetId))
        }
        serializer.write(json, FOLDER, fileName())
        true
    } catch (e: Exception) {
        Logger.log(LogLevel.ERROR, "Can't save the $name questionnaire", error = e)
        false
    }

    /**
     * Forgets the template and the answers, on disk too.
     */
    fun reset() {
        template = null
        answers = null
        serializer.deleteFile(FOLDER, fileName())
    }

    /**
     * For example, a section named Symptoms is stored as symptoms.json.
     */
    private fun fileName() = "${name.lowercase()}.json"

    private companion object {
        const val FOLDER = "questionnaires"
    }
}
