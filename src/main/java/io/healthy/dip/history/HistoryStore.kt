package io.healthy.dip.history

import androidx.lifecycle.MutableLiveData
import io.healthy.core.exam.PatchResult
import io.healthy.urine.core.OrderDiagnosisResponse
import org.json.JSONObject
import unnamed.PatchResults
import unnamed.ExamFolderStore

/** The exam results history, kept in resultHistory.json in the app's files folder. */
class HistoryStore(@JvmField val fileStore: ExamFolderStore) {
    /** The last urine result received, or null before the first. */
    val latestResult: JSONObject?
        get() = (fileStore.read(filename = "resultHistory.json") as? JSONObject)?.optJSONObject("urineResult")

    /** The last urine result as the history screen shows it, or null before the first. */
    val urineResults: UrineResults?
        get() = latestResult?.let { json ->
            val patches = json.optJSONArray("patchResults")
            UrineResults(json.optString("resultId"), json.optLong("createdAt"),
                (0 until (patches?.length() ?: 0)).map { PatchResult.fromJson(patches!!.getJSONObject(it)) })
        }

    fun hasUrineResults(): Boolean = (latestResult?.optJSONArray("patchResults")?.length() ?: 0) > 0

    private val history: JSONObject?
        get() = fileStore.read(filename = "resultHistory.json") as? JSONObject

    /** What the last result came with; the exam service sets it when results arrive. */
    @JvmField
    var resultsType: ResultsType = history?.optString("resultsType")
        ?.let { type -> ResultsType.values().firstOrNull { it.name == type } } ?: ResultsType.ONLY_RESULTS

    /** The interpretation of the last result, or null when it has none. */
    @JvmField
    var resultsInterpretation: ResultsInterpretation? = history?.optJSONObject("resultsInterpretation")?.let { json ->
        AppSpecificStatus.values().firstOrNull { it.name == json.optString("resultsLevel") }
            ?.let { ResultsInterpretation(it, json.optBoolean("withDoctorsNotes")) }
    }

    val interpretation: ResultsInterpretation?
        get() = resultsInterpretation

    @JvmField
    var urineResult: PatchResults? = null

    @JvmField
    var diagnosis: OrderDiagnosisResponse? = null

    /** The last results received, for the screens that show them. */
    @JvmField
    val resultsState = ResultsState()

    fun currentResults() = Results(resultsType, resultsInterpretation, urineResult)

    enum class ResultsType { RESULTS_WITH_DIAGNOSIS, RESULTS_WITH_INTERPRETATION, ONLY_RESULTS }

    /** The server's results level. */
    enum class AppSpecificStatus { NEGATIVE_LOW, POSITIVE_LOW, POSITIVE_HIGH }

    class ResultsInterpretation(@JvmField val level: AppSpecificStatus, @JvmField val withDoctorNotes: Boolean) {
        val status: AppSpecificStatus
            get() = level
    }

    data class Results(val type: ResultsType, val interpretation: ResultsInterpretation?, val urineResult: PatchResults?) {
        fun toUiState() = this
    }

    class ResultsState : MutableLiveData<Results>() {
        fun post(results: Results) = postValue(results)
    }

    /** A stored urine result: its id, when it was made (epoch milliseconds) and its pad results. */
    data class UrineResults(val resultId: String, val createdAt: Long, val patches: List<PatchResult> = emptyList())
}
