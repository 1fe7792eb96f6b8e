package unnamed

import android.content.SharedPreferences
import io.healthy.core.algo.AlgoManager
import io.healthy.core.algo.ImageQualityIssue
import io.healthy.core.camera.CameraConfig
import io.healthy.core.camera.Frame
import io.healthy.urine.model.Model

/**
 * The scan's state as the algorithm-result handler (TaskRunnable kind 17) and the preview (kind 20) use it:
 * the frame under test, the steps and their counts, the hint, the camera and the exam upload.
 */
abstract class ScanPresenter(val store: Model, val preferences: SharedPreferences, val steps: List<FrameBuffer>) {
    /** Runs the algorithm on the frames; keeps the preview geometry its points are mapped to. */
    abstract val processor: AlgoManager
    var calibratorPoints: List<ExamDetail> = emptyList()
    val frame = Frame()
    val frames = mutableListOf<Frame>()
    var currentStep = 0
    val qualityCounts: Array<IntArray> = Array(steps.size) { IntArray(ImageQualityIssue.values().size) }
    val codeCounts = IntArray(ImageQualityIssue.values().size)
    var firstResultTime = 0L
    var exposureCheckDelay = 0L
    var stepStartTime = 0L
    var lastResetTime = 0L
    var resetDelay = 0L
    var hint: ImageQualityIssue? = null
    var hintFrameCount = 0
    var statusCode = 0
    var cameraConfig: CameraConfig? = null
    var view: ScanView? = null
    var examBinder: ExamSubmitter? = null
    var examSubmitted = false
    var examId: String? = null
    var detectionConfig: String? = null
    /** The current order, which the exam is made for. */
    abstract val sessionManager: OrderManager
    val successTimer = CountdownController()
    var successListener: CountdownController.Listener? = null

    fun currentStepConfig(): FrameBuffer = steps[currentStep]

    abstract fun notifyStateChanged()

    abstract fun delayProcessing(ms: Long)

    abstract fun requestNextFrame()

    abstract fun finishCapture()

    interface ScanView {
        fun applyCameraCommands(vararg commands: CameraCommand)

        fun showSuccess()
    }
}

/** What gets the algorithm results for a scan: its presenter. */
class ScanResultReceiver(val presenter: ScanPresenter) : AlgoManager.ResultCallback

/** Commands for the camera from the scan: exposure and white balance. */
sealed class CameraCommand {
    class Exposure(val value: Float) : CameraCommand()
    object AutoWhiteBalance : CameraCommand()
    class ManualWhiteBalance(val red: Float, val green: Float, val blue: Float, val transform: Array<android.util.Rational>) : CameraCommand()
}

/** Counts the success countdown down, telling the timer's listeners each tick and at the end. */
class SuccessCountDown(private val timer: CountdownController, durationMs: Long, intervalMs: Long) :
    android.os.CountDownTimer(durationMs, intervalMs) {
    override fun onTick(millisUntilFinished: Long) {
        synchronized(timer.listeners) { timer.listeners.toList() }.forEach { it.onTick((millisUntilFinished / 1000).toInt()) }
    }

    override fun onFinish() {
        timer.finished = true
        timer.timer = null
        synchronized(timer.listeners) { timer.listeners.toList() }.forEach { it.onFinish() }
    }
}
