package io.healthy.dip.history

import org.json.JSONObject
import unnamed.ExamFolderStore

/** The exam results history, kept in resultHistory.json in the app's files folder. */
class HistoryStore(@JvmField val fileStore: ExamFolderStore) {
    /** The last urine result received, or null before the first. */
    val latestResult: JSONObject?
        get() = (fileStore.read(filename = "resultHistory.json") as? JSONObject)?.optJSONObject("urineResult")

    /** The last urine result as the history screen shows it, or null before the first. */
    val urineResults: UrineResults?
        get() = latestResult?.let { UrineResults(it.optString("resultId"), it.optLong("createdAt")) }

    fun hasUrineResults(): Boolean = (latestResult?.optJSONArray("patchResults")?.length() ?: 0) > 0

    /** Whether the last result came with its interpretation. */
    val resultsType: ResultsType
        get() = if (interpretation != null) ResultsType.RESULTS_WITH_INTERPRETATION else ResultsType.RESULTS

    /** The interpretation of the last result, or null when it has none. */
    val interpretation: Interpretation?
        get() = latestResult?.optJSONObject("interpretation")?.optString("status")
            ?.let { status -> AppSpecificStatus.values().firstOrNull { it.name == status } }?.let { Interpretation(it) }

    enum class ResultsType { RESULTS, RESULTS_WITH_INTERPRETATION }

    enum class AppSpecificStatus { NEGATIVE_LOW, POSITIVE_LOW, POSITIVE_HIGH }

    data class Interpretation(val status: AppSpecificStatus)

    /** A stored urine result: its id and when it was made (epoch milliseconds). */
    data class UrineResults(val resultId: String, val createdAt: Long)
}
