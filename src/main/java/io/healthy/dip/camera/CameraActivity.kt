/*
 * Runs the scan on the back camera. onStart binds the exam service, starts the sensors and opens
 * the camera, whose callback builds a YUV ImageReader and a repeating preview request on the main
 * handler. The ScanController drives the screen through ScanView: send applies camera settings to
 * the shared request builder and resubmits it, awaitFrame schedules one capture and sets
 * frameWanted, and onFrame passes the next image on as NV21 bytes with a capture result built from
 * the last settings sent. onStop cancels pending posts and closes the session and the camera.
 */
package io.healthy.dip.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import io.healthy.dip.analysis.AnalysisActivity
import android.content.ServiceConnection
import android.graphics.Canvas
import android.graphics.ImageFormat
import android.graphics.Color
import android.graphics.Paint
import android.hardware.SensorManager
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.Image
import android.media.ImageReader
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Size
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import io.healthy.dip.R
import io.healthy.dip.exam.ExamService
import io.healthy.shared.camera.AutoFitSurfaceView
import io.healthy.shared.camera.models.CameraCaptureResult
import kotlin.math.roundToInt
import unnamed.Analytics
import unnamed.AppContainer
import unnamed.AppStateStore
import unnamed.CameraCommand
import unnamed.CameraUtils
import unnamed.Dependencies
import unnamed.ExamDetail
import unnamed.ExamSubmitter
import unnamed.QrDetector
import unnamed.RotationTables
import unnamed.ScanCommand
import unnamed.ScanController
import unnamed.ScanView
import unnamed.SensorDataSource
import unnamed.TaskRunnable
import unnamed.isTimerActive
import unnamed.remainingCooldown

/**
 * The scan screen: the back camera's preview, the scan's hint and board points, and the exam's end (success
 * or time-out). Each frame the scan asks for is taken from the camera and handed to its [ScanController].
 */
class CameraActivity : AppCompatActivity(), ScanView {
    /**
     * Created in onCreate. The service, sensor and camera callbacks all read it, so none of them
     * may run before onCreate.
     */
    lateinit var viewModel: ScanController
    var shutterButton: View? = null
    var loadingView: View? = null
    private lateinit var preview: AutoFitSurfaceView
    private lateinit var pointsView: CalibratorPointsView
    private lateinit var hintTitle: TextView
    private lateinit var hintDescription: TextView
    private lateinit var successView: View
    private lateinit var abortedView: View
    private lateinit var preferences: Dependencies
    /**
     * Camera callbacks, image delivery, the abort timer and frame requests all run on this
     * main-looper handler, so this state is touched from one thread. onStop clears every message
     * on it.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var characteristics: CameraCharacteristics? = null
    private var camera: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    /** The camera's YUV output, which the scan's frames are read from, held while the screen runs. */
    private var reader: ImageReader? = null
    /**
     * awaitFrame sets this just before its capture and onFrame clears it. Only the first image
     * that arrives after a request reaches the scan.
     */
    private var frameWanted = false
    /** The preview request, as the camera helpers set it up. */
    var request: CaptureRequest.Builder? = null
        private set
    private var previewSize = Size(640, 480)
    private var orientation = 0
    private var capturing = false
    private var exposure = 0f
    /**
     * Kept in red, green, green, blue order as ManualWhiteBalance fills them, and reported with
     * every frame.
     */
    private var gains = floatArrayOf(2f, 1f, 1f, 1.6f)
    /**
     * Set by a manual white-balance command and cleared by AutoWhiteBalance. captureResult reports
     * whether it is null.
     */
    private var transform: Array<android.util.Rational>? = null
    /**
     * Posted with the remaining cooldown in onStart and removed with every other message in
     * onStop. It is posted again on the next onStart if the timer is still active.
     */
    private val abort = Runnable { viewModel.abortExam() }
    /**
     * The controller has a submitter only while the exam service is bound. It is null before the
     * connection, after a disconnection, or when the binder is not an ExamSubmitter.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            viewModel.submitter = service as? ExamSubmitter
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            viewModel.submitter = null
        }
    }

    fun analytics(): Analytics = viewModel.analytics

    /**
     * Reads the fields live, so later calls see the size and orientation that openCamera set.
     */
    fun cameraParams(): CameraParams = object : CameraParams {
        override fun previewSize() = previewSize

        override fun orientation() = orientation
    }

    fun presenter(): ScanController = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        preview = findViewById(R.id.cameraPreview)
        pointsView = findViewById(R.id.calibratorPoints)
        hintTitle = findViewById(R.id.hintTitle)
        hintDescription = findViewById(R.id.hintDescription)
        successView = findViewById(R.id.successView)
        abortedView = findViewById(R.id.abortedView)
        loadingView = findViewById(R.id.loadingView)
        // Starts unclickable, and showAborted disables it again. A press marks the screen as
        // capturing and starts collection for the controller's duration.
        shutterButton = findViewById<View>(R.id.shutterButton).apply {
            isClickable = false
            setOnClickListener {
                capturing = true
                viewModel.startCollection(viewModel.collectDurationMs)
            }
        }
        findViewById<View>(R.id.restartButton).setOnClickListener { CameraRestartAction(this).invoke() }
        val component = AppContainer.component
        preferences = component.preferences.get()
        // The scanView is assigned right after creation, before onStart can open the camera and
        // deliver frames.
        viewModel = ScanController(
            component.model.get(), preferences, component.algoRunnerProvider.get(),
            SensorDataSource(getSystemService(SensorManager::class.java)), AppStateStore(), component.countdownTimerProvider.get(),
            component.appUtils.get(), component.analytics.get(), component.orderManager.get(), QrDetector(),
            component.examProcessorProvider.get()
        )
        viewModel.scanView = this
    }

    override fun onStart() {
        super.onStart()
        bindService(Intent(this, ExamService::class.java), connection, Context.BIND_AUTO_CREATE)
        viewModel.startSensors()
        openCamera()
        // The exam's time runs out with the cooldown the instructions started.
        if (preferences.isTimerActive) handler.postDelayed(abort, preferences.remainingCooldown())
    }

    override fun onStop() {
        // The abort timer and any pending frame request are cleared first, so neither runs against
        // the closed session.
        handler.removeCallbacksAndMessages(null)
        viewModel.sensorData.sensorManager?.unregisterListener(viewModel.sensorData)
        // Both fields are nulled so that send and awaitFrame skip their camera calls until the
        // next preview starts.
        session?.close()
        camera?.close()
        session = null
        camera = null
        unbindService(connection)
        super.onStop()
    }

    @SuppressLint("MissingPermission")
    private fun openCamera() {
        val manager = getSystemService(CameraManager::class.java)
        // With no cameras, the screen keeps the default size and never opens one.
        if (manager.cameraIdList.isEmpty()) return
        val id = CameraUtils.findCameraIdByFacing(manager, CameraCharacteristics.LENS_FACING_BACK)
        val chars = manager.getCameraCharacteristics(id).also { characteristics = it }
        // Full HD when the YUV size check passes, otherwise 640x480. The reader and the scan both
        // use this size.
        previewSize = if (CameraUtils.hasYuvSizeOrDefault(chars, 0, 0, 3)) Size(1920, 1080) else Size(640, 480)
        // The preview's turn against the screen, for the scan's point mapping.
        orientation = @Suppress("DEPRECATION") RotationTables.orientationToDegrees.get(windowManager.defaultDisplay.rotation)
        // On disconnect or error the device is closed, but the camera field is left as it is until
        // onStop.
        manager.openCamera(id, object : CameraDevice.StateCallback() {
            override fun onOpened(device: CameraDevice) {
                camera = device
                startPreview(device, chars)
            }

            override fun onDisconnected(device: CameraDevice) = device.close()

            override fun onError(device: CameraDevice, error: Int) = device.close()
        }, handler)
    }

    /**
     * The repeating preview and awaitFrame's single captures share this builder. It targets only
     * the reader's surface, so every image goes to onFrame.
     */
    private fun startPreview(device: CameraDevice, chars: CameraCharacteristics) {
        // The frames the scan reads: the camera's YUV output.
        val output = ImageReader.newInstance(previewSize.width, previewSize.height, ImageFormat.YUV_420_888, 2).also { reader = it }
        // acquireLatestImage drops older queued images, and use closes each image, so the two
        // buffers are returned after every frame.
        output.setOnImageAvailableListener({ it.acquireLatestImage()?.use(::onFrame) }, handler)
        val surface = output.surface
        val builder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply { addTarget(surface) }
        val flow = viewModel.model.state.scanFlowState
        if (flow.manualWhiteBalanceEnabled) CameraUtils.setManualWhiteBalance(builder, chars)
        if (flow.customToneMappingEnabled) CameraUtils.applyTonemapCurve(builder, chars)
        request = builder
        // A null session means configuring failed: nothing repeats and the scan never starts.
        CameraUtils.createCaptureSession(device, arrayListOf(surface), handler, emptyList()) { configured ->
            session = configured
            configured?.setRepeatingRequest(builder.build(), null, handler)
            // Preview ready: the scan's geometry is set and its first frame asked for (TaskRunnable kind 20).
            configured?.let { handler.post(TaskRunnable(this, preview)) }
            Unit
        }
    }

    /** What the camera reports with a frame: the exposure and white balance it was told to use. */
    private fun captureResult() = CameraCaptureResult(
        whiteBalance = CameraCaptureResult.WhiteBalance(transform == null, gains, transform, CameraCaptureResult.State.CONVERGED),
        exposure = CameraCaptureResult.Exposure(100, 10_000_000L, compensation(exposure), exposure, CameraCaptureResult.State.CONVERGED),
        toneMapping = if (viewModel.model.state.scanFlowState.customToneMappingEnabled) CaptureRequest.TONEMAP_MODE_CONTRAST_CURVE else 0
    )

    /** An exposure in [-1, 1] as the camera's compensation steps. */
    private fun compensation(value: Float) =
        (value * (characteristics?.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE)?.upper ?: 0)).roundToInt()

    /** A frame for a capture step is tagged with the step; a camera setting goes to the preview request. */
    override fun send(command: ScanCommand) {
        // Nothing is applied before the preview request exists. A Capture only tags the builder
        // and returns without resubmitting.
        val builder = request ?: return
        when (command) {
            is ScanCommand.Capture -> return builder.setTag(command.bufferId)
            is CameraCommand.Exposure -> {
                // Example: 0.5 with a compensation range whose upper bound is 6 gives step 3. With
                // no known range, the step is 0.
                exposure = command.value
                builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, compensation(exposure))
            }
            CameraCommand.AutoWhiteBalance -> {
                transform = null
                builder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO)
            }
            is CameraCommand.ManualWhiteBalance -> {
                gains = floatArrayOf(command.red, command.green, command.green, command.blue)
                transform = command.transform
                // The manual balance setup is skipped when no characteristics were read.
                characteristics?.let { CameraUtils.setManualWhiteBalance(builder, it) }
            }
        }
        // Each change resubmits the repeating request so later frames use it. Without a session,
        // the change waits in the builder.
        session?.setRepeatingRequest(builder.build(), null, handler)
    }

    /**
     * The priority is ignored, and the command is applied at once.
     */
    override fun send(priority: ScanCommand.Priority, command: ScanCommand) = send(command)

    /** The next preview frame reaches the scan, once any pause it asked for is over. */
    override fun awaitFrame() {
        val builder = request ?: return
        // Fires at the later of one frame period from now and the controller's resumeAt. For
        // example, now 1000 with resumeAt 1200 waits until 1200, while resumeAt 0 gives 1033.
        handler.postAtTime({
            // With no session, neither the flag nor the capture is set, so no frame arrives until
            // awaitFrame is called again.
            session?.let {
                frameWanted = true
                it.capture(builder.build(), null, handler)
            }
        }, maxOf(SystemClock.uptimeMillis() + FRAME_MS, viewModel.resumeAt))
    }

    /** A frame from the camera: the one the scan asked for reaches it as NV21 bytes, the preview's others are dropped. */
    private fun onFrame(image: Image) {
        if (!frameWanted) return
        // Cleared before the scan runs, so an awaitFrame made during onPreviewFrame is not undone.
        frameWanted = false
        // The capture result comes from the last commands sent, not from what the camera measured.
        viewModel.onPreviewFrame(nv21(image), image.width, image.height, captureResult())
    }

    /** The image's Y plane, then its V and U samples interleaved (NV21), as the algorithm reads a frame. */
    private fun nv21(image: Image): ByteArray {
        val width = image.width
        val height = image.height
        val (y, u, v) = image.planes
        val (luma, blue, red) = listOf(y, u, v).map { it.buffer }
        // Luma takes width*height bytes and chroma half as many. For example, 640x480 gives 307200
        // + 153600 = 460800.
        val data = ByteArray(width * height * 3 / 2)
        for (row in 0 until height) for (x in 0 until width) {
            // Each plane's own strides are used, so padded rows and spaced pixels are skipped.
            data[row * width + x] = luma.get(row * y.rowStride + x * y.pixelStride)
        }
        for (row in 0 until height / 2) for (x in 0 until width / 2) {
            // Each chroma row fills one full output width with V,U pairs. For example, width 640,
            // row 1, x 2 gives 307200 + 640 + 4 = 307844.
            val i = width * height + row * width + x * 2
            data[i] = red.get(row * v.rowStride + x * v.pixelStride)
            data[i + 1] = blue.get(row * u.rowStride + x * u.pixelStride)
        }
        return data
    }

    /**
     * Becomes true at the first shutter press, and this screen never resets it.
     */
    override fun isCapturing() = capturing

    override fun onCollectionStarted() {
        successView.visibility = View.GONE
        abortedView.visibility = View.GONE
    }

    override fun refreshView() {
        // With no current issue, both hint texts are cleared. The marks view gets a copy of the
        // list, so later snapshot changes reach it only on the next refresh.
        val issue = viewModel.snapshot.algoConfig
        hintTitle.text = issue?.let { getString(it.titleRes) } ?: ""
        hintDescription.text = issue?.let { getString(it.descRes) } ?: ""
        pointsView.points = viewModel.snapshot.detailList.toList()
    }

    override fun showSuccess() {
        successView.visibility = View.VISIBLE
    }

    /** Runs when the success countdown is over: the analysis screen takes the submitted exam on. */
    override fun hideGuidance() {
        hintTitle.visibility = View.GONE
        hintDescription.visibility = View.GONE
        // Finishing this screen means back does not return to the scan.
        startActivity(Intent(this, AnalysisActivity::class.java))
        finish()
    }

    override fun showAborted() {
        abortedView.visibility = View.VISIBLE
        shutterButton?.isClickable = false
    }

    companion object {
        private const val FRAME_MS = 33L

        /** Opens the scan screen; [isScreening] marks a screening scan. */
        fun start(activity: Activity, isScreening: Boolean) {
            activity.startActivity(Intent(activity, CameraActivity::class.java).putExtra("isScreening", isScreening))
        }
    }

    interface CameraParams {
        fun previewSize(): Size

        fun orientation(): Int
    }
}

/** Draws the board marks the algorithm found, the first one larger. */
class CalibratorPointsView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint().apply { color = Color.GREEN }

    var points: List<ExamDetail> = emptyList()
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        // Marks are drawn at their own x and y without scaling, with radius 16 for the first and
        // 10 for the rest.
        points.forEach { canvas.drawCircle(it.x, it.y, if (it.first) 16f else 10f, paint) }
    }
}
