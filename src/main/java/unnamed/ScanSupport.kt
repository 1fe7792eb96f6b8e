package unnamed

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.util.Rational
import com.google.android.gms.vision.barcode.Barcode
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import io.healthy.core.algo.AlgoManager
import io.healthy.core.algo.ImageQualityIssue
import io.healthy.core.camera.CameraConfig
import io.healthy.shared.camera.models.CameraCaptureResult
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The camera screen as the scan drives it. */
interface ScanView {
    fun hideGuidance()
    fun isCapturing(): Boolean
    fun send(command: ScanCommand)
    fun send(priority: ScanCommand.Priority, command: ScanCommand)
    fun awaitFrame()
    fun onCollectionStarted()
    fun showAborted()
    fun refreshView()
    fun applyCameraCommands(vararg commands: CameraCommand) = commands.forEach { send(it) }
    fun showSuccess()
}

/** What the scan asks of the camera view: a preview frame for a capture step, or a camera setting. */
sealed class ScanCommand {
    enum class Priority { HIGH }

    class Capture(val bufferId: Int) : ScanCommand()
}

/** The camera settings the scan asks for: exposure and white balance. */
sealed class CameraCommand : ScanCommand() {
    class Exposure(val value: Float) : CameraCommand()
    object AutoWhiteBalance : CameraCommand()
    class ManualWhiteBalance(val red: Float, val green: Float, val blue: Float, val transform: Array<Rational>) : CameraCommand()
}

/** What the camera screen shows of the scan. */
class ScanSnapshot {
    var examActive = false
    var examAborted = false
    var algoConfig: ImageQualityIssue? = null
    var detailList: List<ExamDetail> = emptyList()
}

/** Gets the algorithm's result of each frame for the scan (TaskRunnable kind 17). */
class FrameAnalysisCallback(@JvmField val presenter: ScanController) : AlgoManager.ResultCallback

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

/** Reads the colour board's QR code from preview frames (ZXing in place of Play services' barcode detector). */
class QrDetector {
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /** The QR code's text in an NV21 frame (its luminance plane), or null. */
    fun detect(data: ByteArray, width: Int, height: Int): String? = try {
        val source = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
        QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    } catch (e: ReaderException) {
        null
    }
}

/** Looks for the QR code in one frame and hands what it read to [onResult] on the main thread (TaskRunnable kind 22). */
class QrDecodeTask(
    private val data: ByteArray,
    private val width: Int,
    private val height: Int,
    private val detector: QrDetector,
    private val onResult: (String?) -> Unit
) : Runnable {
    override fun run() {
        val barcode = Barcode().apply { rawValue = detector.detect(data, width, height) }
        @Suppress("UNCHECKED_CAST")
        Handler(Looper.getMainLooper()).post(TaskRunnable(onResult as (Any?) -> Unit, barcode))
    }
}

/** The latest accelerometer and gyroscope readings, sent with each frame. */
class SensorDataSource(var sensorManager: SensorManager?) : SensorEventListener {
    var accelerometer: Sensor? = null
    var gyroscope: Sensor? = null
    var accelX = 0f
    var accelY = 0f
    var accelZ = 0f
    var gyroX = 0f
    var gyroY = 0f
    var gyroZ = 0f

    override fun onSensorChanged(event: SensorEvent) {
        val v = event.values
        if (event.sensor.type == Sensor.TYPE_GYROSCOPE) {
            gyroX = v[0]; gyroY = v[1]; gyroZ = v[2]
        } else {
            accelX = v[0]; accelY = v[1]; accelZ = v[2]
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}

/** Analytics names of the scan's result counts: column i counts result code i - 1 (the last column also the codes above). */
object CameraStatusNames {
    val names = listOf(
        "fail", "ok", "fewMarks", "far", "bright", "blurry", "angle", "close", "color", "tooCold", "tooWarm", "dark", "shadow"
    )
}

/** The scan's capture steps: one frame each. */
object FrameBufferFactory {
    val buffers: List<FrameBuffer>
        get() = List(2) { i -> FrameBuffer().apply { id = i } }
}

fun whiteBalanceGains(balance: CameraCaptureResult.WhiteBalance): FloatArray = balance.gains.copyOf()

/** The rationals as numerator/denominator pairs. */
fun Array<Rational>?.rationalsToInts(): IntArray? = this?.flatMap { listOf(it.numerator, it.denominator) }?.toIntArray()

fun toneMappingName(toneMapping: CameraConfig.ToneMapping): String = if (toneMapping.mode == 0) "auto" else "curve"

/** The exam was given up (client time-out): no more frames are asked for. */
val Dependencies.isExamAborted: Boolean
    get() = getBoolean("examAborted", false) == true

fun Dependencies.setExamAborted(value: Boolean) = put("examAborted", value)
