package io.healthy.dip.history

import org.json.JSONObject
import unnamed.ExamFolderStore

/** The exam results history, kept in resultHistory.json in the app's files folder. */
class HistoryStore(@JvmField val fileStore: ExamFolderStore) {
    /** The last urine result received, or null before the first. */
    val latestResult: JSONObject?
        get() = (fileStore.read(filename = "resultHistory.json") as? JSONObject)?.optJSONObject("urineResult")
}
