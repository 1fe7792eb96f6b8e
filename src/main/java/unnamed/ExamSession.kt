package unnamed

import io.healthy.core.camera.Frame
import io.healthy.core.exam.ExamError
import io.healthy.core.exam.ExamState2
import io.healthy.core.exam.PatchResult
import org.json.JSONArray
import org.json.JSONObject
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * One exam as the exam service keeps it: its frames, the local algorithm's output, where it stands
 * on the server and its results.
 */
class ExamSession(
    /** The device and app facts sent with the exam. */
    @JvmField val examData: Map<String, Any?>,
    /** The exam's folder under the files dir, which is also the id the service and algorithm use. */
    @JvmField val id: String,
    @JvmField val preExamId: String?,
    /** The id of the order the exam belongs to. */
    @JvmField val examInfoId: String?,
    @JvmField val attemptCount: Int,
    @JvmField val toneMappingMode: String?,
) {
    @JvmField val examId = id
    @JvmField var serverId: String? = null
    @JvmField var state = ExamState2.NEW
    @JvmField var error: ExamError? = null
    @JvmField var finished = false
    @JvmField var consumed = false
    @JvmField var inQueue = false
    @JvmField var waitingForServerTime = false
    @JvmField var runOnServer = false
    @JvmField val frames: MutableList<Frame> = ArrayList()
    @JvmField val previousFrames: MutableList<Frame> = ArrayList()
    @JvmField val extraFrames: MutableList<Frame> = ArrayList()
    @JvmField val pendingUploads: Queue<String> = ConcurrentLinkedQueue()
    @JvmField val recordedPaths: MutableList<String> = ArrayList()
    @JvmField var algoResult: JSONObject? = null
    @JvmField var trace: JSONObject? = null
    /** The path of the algorithm's trace file, uploaded to the server. */
    @JvmField var traceData: String? = null
    @JvmField var localResults: JSONObject? = null
    @JvmField var results: List<PatchResult>? = null
    @JvmField var orderId: String? = examInfoId
    @JvmField var orderSession: String? = preExamId
    @JvmField var clientCreatedAt = System.currentTimeMillis()
    @JvmField var colorBoardId: String? = null
    @JvmField var kitId: String? = null
    @JvmField val colorBoard = "D1_1"
    @JvmField val stickType = "YD_3"
    @JvmField val clientAlgo = "acryd"
    @JvmField var additionalExamData: JSONObject? = null

    /** Whether the exam went through every server step. */
    fun isComplete() = state == ExamState2.FRAMES_SENT
}

/** The exam as a JSON document: the algorithm's input, and how the exam queue stores it. */
object ExamJson {
    @JvmStatic
    fun toJson(session: ExamSession): JSONObject = with(session) {
        JSONObject().put("examData", JSONObject(examData)).put("id", id).put("preExamId", preExamId)
            .put("examInfoId", examInfoId).put("attemptCount", attemptCount).put("toneMappingMode", toneMappingMode)
            .put("serverId", serverId).put("state", state.name).put("error", error?.name)
            .put("finished", finished).put("consumed", consumed).put("runOnServer", runOnServer)
            .put("frames", JSONArray(frames.map { it.toJsonObject() })).put("previousFrames", JSONArray(previousFrames.map { it.toJsonObject() }))
            .put("pendingUploads", JSONArray(pendingUploads.toList())).put("algoResult", algoResult).put("traceData", traceData)
            .put("clientCreatedAt", clientCreatedAt).put("colorBoardId", colorBoardId).put("kitId", kitId)
    }

    @JvmStatic
    fun fromJson(json: JSONObject): ExamSession = ExamSession(
        json.getJSONObject("examData").toMap(), json.getString("id"), json.optString("preExamId", null),
        json.optString("examInfoId", null), json.optInt("attemptCount"), json.optString("toneMappingMode", null)
    ).apply {
        serverId = json.optString("serverId", null)
        state = ExamState2.valueOf(json.getString("state"))
        error = json.optString("error", null)?.let { ExamError.valueOf(it) }
        finished = json.optBoolean("finished")
        consumed = json.optBoolean("consumed")
        runOnServer = json.optBoolean("runOnServer")
        frames += json.getJSONArray("frames").objects().map { Frame.fromJson(it) }
        previousFrames += json.getJSONArray("previousFrames").objects().map { Frame.fromJson(it) }
        json.getJSONArray("pendingUploads").let { list -> (0 until list.length()).forEach { pendingUploads += list.getString(it) } }
        algoResult = json.optJSONObject("algoResult")
        traceData = json.optString("traceData", null)
        clientCreatedAt = json.optLong("clientCreatedAt")
        colorBoardId = json.optString("colorBoardId", null)
        kitId = json.optString("kitId", null)
    }

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    private fun JSONObject.toMap(): Map<String, Any?> = keys().asSequence().associateWith { opt(it) }
}
