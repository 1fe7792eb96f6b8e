package unnamed

import com.google.android.exoplayer2.ui.PlayerView
import io.healthy.core.algo.AlgoManager
import io.healthy.core.exam.BaseService
import io.healthy.core.exam.ExamState2
import io.healthy.core.exam.PatchResult
import io.healthy.dip.core.Server
import io.healthy.dip.exam.ExamService
import org.json.JSONObject
import java.io.File

// The exam service's tasks (run on its executor unless said otherwise) and its request callbacks.

/** Drops every exam with its folder, then lets the service finish. */
class CleanTask(private val service: BaseService) : Runnable {
    override fun run() {
        val queue = service.examQueue
        queue.pendingIds = null
        queue.exams.keys.toList().forEach { id ->
            queue.removeExam(id)
            File(service.filesDir, id).deleteRecursively()
        }
        service.decrementPending()
        service.finishIfIdle()
    }
}

/** Takes up the exams saved before the service last stopped, then works on the next one. */
class StartTask(private val service: BaseService) : Runnable {
    override fun run() {
        service.examQueue.restorePending()
        service.decrementPending()
        service.processNextExam()
    }
}

/** The submitted exam's frames are saved: it joins the queue and the local algorithm runs on it. */
class ProcessedTask(private val service: BaseService, private val session: ExamSession) : Runnable {
    override fun run() {
        service.examQueue.store(session)
        service.submitExam(session)
        service.decrementPending()
    }
}

/** A timed-out exam is stored; the service goes on with the queue. */
class TimeoutTask(private val service: BaseService) : Runnable {
    override fun run() {
        service.decrementPending()
        service.processNextExam()
    }
}

/** What the local algorithm run hands back: the service and the exam. */
class ExamResultCallback(@JvmField val service: BaseService, @JvmField val session: ExamSession) : AlgoManager.ExamRequest

/** The local algorithm is done: its verdict decides what happens to the exam. */
class StartExamTask(private val service: BaseService, private val session: ExamSession) : Runnable {
    override fun run() {
        service.decrementPending()
        service.onLocalAlgoResult(session)
    }
}

/** Results came: they go to the session and the history, then the frames are uploaded. */
class ResultsTask(private val service: BaseService, private val session: ExamSession, private val json: JSONObject) : Runnable {
    override fun run() {
        try {
            val patches = json.getJSONArray("patchResults").let { list -> (0 until list.length()).map { PatchResult.fromJson(list.getJSONObject(it)) } }
            service.onResultsReceived(patches, session, json.optString("resultsType"), json.optJSONObject("interpretationConfig"))
        } catch (e: Exception) {
            Logger.log(LogLevel.ERROR, "Exam ${session.id}: can't take the results", error = e)
        }
        service.decrementPending()
        service.startExam(session)
    }
}

/** The head of the upload queue is on the server: the next one goes. */
class FramesSentTask(private val service: BaseService, private val session: ExamSession) : Runnable {
    override fun run() {
        service.decrementPending()
        session.pendingUploads.poll()
        service.examQueue.save()
        service.uploadFrames(session)
    }
}

/** Asks for the results again after a failed try. */
class ScheduleRetryTask(private val service: BaseService, private val session: ExamSession) : Runnable {
    override fun run() {
        service.decrementPending()
        service.fetchResults(session)
    }
}

/** Tells the binder's listeners (on the main thread) that an exam reached a state. */
class StateChangedTask(private val binder: Worker, private val examId: String, private val state: ExamState2) : Runnable {
    override fun run() {
        (binder as? ExamSubmitter)?.listeners?.toList()?.forEach { it.onExamState(examId, state) }
    }
}

/** Stops the idle service (on the main thread). */
class FinishTask(private val binder: Worker) : Runnable {
    override fun run() {
        (binder as? ExamSubmitter)?.service?.stopSelf()
    }
}

/** Posted on the main thread when results come; or a video's fade-in end, which starts the video prepared paused. */
class ViewActionListener private constructor(private val block: () -> Unit) : Runnable {
    constructor(service: BaseService) : this({ Logger.log(LogLevel.INFO, "Results received (pending work: ${service.pendingCount})") })
    constructor(playerView: PlayerView) : this({ playerView.player?.play() })

    override fun run() = block()
}

/** A server step's answer: on success the exam takes the step's done state and goes on to the next step. */
abstract class StepCallback(
    protected val service: ExamService,
    protected val session: ExamSession,
    private val done: ExamState2
) : Server.ResponseCallback<JSONObject> {
    protected open fun onDone(json: JSONObject) {}

    override fun onSuccess(json: JSONObject) {
        service.postTask {
            onDone(json)
            service.decrementPending()
            service.setExamState(session, done)
            service.startExam(session)
        }
    }
}

/** addExam's answer: the server's id for the exam, then the trace goes. */
class AddExamCallback(service: ExamService, session: ExamSession) : StepCallback(service, session, ExamState2.EXAM_SENT) {
    override fun onDone(json: JSONObject) {
        session.serverId = json.getString("serverId")
    }

    override fun onError(e: Server.ServerException) = service.onExamError(session, e, ExamState2.EXAM_FAILED)
}

class UploadTraceCallback(service: ExamService, session: ExamSession) : StepCallback(service, session, ExamState2.TRACE_SENT) {
    override fun onError(e: Server.ServerException) = service.onExamError(session, e, ExamState2.TRACE_FAILED)
}

/** The colour board check: a refusal (4xx) ends the check, other failures try again. */
class ValidateQrCallback(service: ExamService, session: ExamSession) : StepCallback(service, session, ExamState2.QR_SUCCESS) {
    override fun onError(e: Server.ServerException) =
        service.onExamError(session, e, if (e.statusCode in 400..499) ExamState2.QR_TERMINATED else ExamState2.QR_FAIL)
}
