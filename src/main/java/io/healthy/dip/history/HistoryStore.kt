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

    /** A stored urine result: its id and when it was made (epoch milliseconds). */
    data class UrineResults(val resultId: String, val createdAt: Long)
}
