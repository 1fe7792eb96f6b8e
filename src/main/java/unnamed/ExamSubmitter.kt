package unnamed

import io.healthy.core.camera.Frame
import io.healthy.core.exam.BaseService
import io.healthy.core.exam.ExamError
import io.healthy.core.exam.ExamProcessor
import io.healthy.core.exam.ExamState2
import io.healthy.dip.exam.BaseExamService

/** The binder the exam service hands to its clients: the service itself and its state listeners. */
class ExamSubmitter(@JvmField val service: BaseExamService) : ServiceBinder(null) {
    @JvmField
    val listeners: MutableList<ExamListener> = ArrayList()

    fun addListener(listener: ExamListener) {
        listeners += listener
    }

    fun removeListener(listener: ExamListener) {
        listeners -= listener
    }

    fun exam(id: String?): ExamSession? = id?.let { service.examQueue.find(it) }

    fun errorFor(id: String?): ExamError? = id?.let { exam(it)?.error }
}

/** Hears each state an exam reaches. */
fun interface ExamListener {
    fun onExamState(examId: String?, state: ExamState2?)
}

/** Counts the exam about to be submitted as the service's pending work. */
fun BaseService.prepare() = incrementPending()

/** What creates exams from the collected frames. */
val BaseService.uploader: ExamProcessor
    get() = examProcessor

/** Creates the exam: its frames are saved and [callback] hears when that is done. */
fun ExamProcessor.submitExam(
    examResult: List<Frame>,
    scopeId: String?,
    preExamId: String,
    examId: String?,
    attemptCount: Int,
    toneMappingName: String?,
    callback: ExamProcessor.Listener,
): ExamSession = createExam(examResult, scopeId, preExamId, examId, attemptCount, toneMappingName, callback)

/** The saved exams, as the analysis screen saves an exam it changed. */
val BaseService.examRepository: ExamQueue
    get() = examQueue

/** Takes the exam, which will not go on, out of the queue. */
fun BaseService.closeExam(id: String?) {
    id?.let { examQueue.removeExam(it) }
}
