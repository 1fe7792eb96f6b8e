/*
 * Runs the capture side of an exam: each preview frame first refreshes a shared CameraConfig from
 * the capture result, and the first ten frames after sensor start are only used to request the
 * next one. Later frames, up to one per frame buffer, are paired with the current accelerometer
 * and gyroscope readings in the single reused Frame. They are then submitted to the local
 * algorithm executor, and also to a QR decoder until a code is found. Per-step image-quality
 * counts in statusMatrix are reported to analytics when capture finishes. Aborting submits an
 * empty exam and sets the aborted flag that stops further frame requests.
 */
package unnamed

import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.SystemClock
import io.healthy.core.algo.AlgoEngine
import io.healthy.core.algo.AlgoManager
import io.healthy.core.algo.FrameScanTask
import io.healthy.core.algo.ImageQualityIssue
import io.healthy.core.camera.CameraConfig
import io.healthy.core.camera.Frame
import io.healthy.core.exam.ExamProcessor
import io.healthy.core.exam.TimeoutListener
import io.healthy.shared.camera.models.CameraCaptureResult
import io.healthy.urine.model.Model
import java.io.File
import java.security.SecureRandom
import java.util.LinkedList
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * Controls the capture flow of an exam: collects preview frames, hands them to the local
 * analysis and keeps the [ScanView] informed about the current state.
 */
class ScanController(
    val model: Model,
    val preferences: Dependencies,
    val localAlgo: AlgoManager,
    val sensorData: SensorDataSource,
    val stateStore: AppStateStore,
    val guidanceTimer: CountdownController,
    val appUtils: AppUtils,
    val analytics: Analytics,
    val orderManager: OrderManager,
    val qrDetector: QrDetector,
    val examFactory: ExamProcessor
) {
    /**
     * Copied into every snapshot by refreshState, so a change here reaches the view only after the
     * next refresh.
     */
    var algoConfig: ImageQualityIssue? = null
    var scanView: ScanView? = null
    var cameraConfig: CameraConfig? = null
    var qrCodeValue: String? = null
    var examFolderName: String? = null
    /**
     * Capture steps in order; currentAlgoIndex selects the one the next frame fills, and the count
     * of buffers caps how many frames are collected.
     */
    val frameBuffers = FrameBufferFactory.buffers
    /**
     * One row per frame buffer and one column per ImageQualityIssue; reportCameraStatuses reads
     * only rows 0 and 1, so it needs at least two buffers.
     */
    val statusMatrix: Array<IntArray> = Array(frameBuffers.size) { IntArray(ImageQualityIssue.entries.size) }
    /**
     * A single Frame instance that onPreviewFrame re-initialises for every processed preview
     * frame.
     */
    val frame = Frame()
    val collectedFrames = LinkedList<Frame>()
    var examActive: Boolean = false
    var detailList: List<ExamDetail> = emptyList()
    var statusCounts = IntArray(ImageQualityIssue.entries.size)
    var currentAlgoIndex = 0
    var submitter: ExamSubmitter? = null
    var snapshot = ScanSnapshot()
    var timeoutMs: Long = 7000L
    var collectDurationMs: Long = 5000L

    var lastStartMillis: Long = 0L
    var elapsedMs: Long = 0L
    var sampleIntervalMs: Long = 0L
    var frameCount = 0

    /**
     * Starts at 10 and is set back to 10 by startSensors, so each collection begins by skipping
     * ten frames.
     */
    var framesToDrop = 10
    val dismissListener: CountdownController.Listener

    init {
        // A running timer is cancelled and cleared before its settings are overwritten, so it
        // cannot keep ticking with the old values.
        guidanceTimer.timer?.let { current ->
            current.cancel()
            guidanceTimer.timer = null
        }
        guidanceTimer.autoStart = false
        guidanceTimer.countDownInterval = 1000L
        guidanceTimer.millisInFuture = 200L
        guidanceTimer.millisRemaining = 1700L
        guidanceTimer.tickCount = 1
        refreshState()

        // The listener removes itself under the lock of the listener list, so it acts on one
        // finish only; examActive is cleared only when a view is attached.
        dismissListener = object : SimpleCountdownListener() {
            override fun onFinish() {
                synchronized(guidanceTimer.listeners) {
                    guidanceTimer.listeners.remove(this)
                }
                scanView?.let {
                    it.hideGuidance()
                    examActive = false
                }
            }
        }
    }

    fun onPreviewFrame(
        frameBytes: ByteArray,
        width: Int,
        height: Int,
        result: CameraCaptureResult
    ) {
        val config = cameraConfig
        val manualExposure = model.state.scanFlowState.manualExposureEnabled
        val manualWhiteBalance = model.state.scanFlowState.manualWhiteBalanceEnabled

        // An existing config is updated in place; only when none exists yet is a new one built
        // from this capture result.
        val updatedConfig = config?.also { cfg ->
            result.whiteBalance?.let { balance ->
                cfg.wb.isLocked = !balance.autoWb
                cfg.wb.currGains = whiteBalanceGains(balance)
                cfg.wb.currMatrix = balance.matrix.rationalsToInts()
                cfg.wb.cameraState = balance.state.ordinal
                // Initial gains and matrix are taken from the first result that has them and are
                // kept after that, while the current values follow each frame.
                if (cfg.wb.initialGains == null) {
                    cfg.wb.initialGains = whiteBalanceGains(balance)
                }
                if (cfg.wb.initialMatrix == null && balance.matrix != null) {
                    cfg.wb.initialMatrix = balance.matrix.rationalsToInts()
                }
            }
            result.exposure?.let { exposure ->
                cfg.exposure.currentValue = exposure.currentValue
                cfg.exposure.cameraState = exposure.state.ordinal
            }
            result.edgeMode?.let { cfg.edgeEnhancementMode = CameraConfig.EdgeEnhancementMode.edgeEnhancementModeValue(it) }
            result.noiseMode?.let { cfg.noiseReductionMode = CameraConfig.NoiseReductionMode.noiseReductionModeValue(it) }
            cfg.toneMapping = CameraConfig.ToneMapping(CameraConfig.ToneMapping.Mode.toneMappingValue(result.toneMapping))
            cfg.flashMode = (if (result.fullFlash) CameraConfig.FlashMode.FULL_FLASH else CameraConfig.FlashMode.NO_FLASH).ordinal
        } ?: CameraConfig(
            exposure = result.exposure?.takeIf { manualExposure }?.let {
                CameraConfig.Exposure(
                    requestIso = it.iso,
                    requestExposureTime = it.exposureTime,
                    requestCompensation = it.compensation,
                    currentValue = it.currentValue,
                    isLocked = true,
                    cameraState = it.state.ordinal
                )
            } ?: CameraConfig.Exposure(),
            whiteBalance = result.whiteBalance?.takeIf { manualWhiteBalance }?.let { balance ->
                CameraConfig.WhiteBalance(
                    initialGains = whiteBalanceGains(balance),
                    initialMatrix = balance.matrix?.rationalsToInts(),
                    currGains = whiteBalanceGains(balance),
                    currMatrix = balance.matrix.rationalsToInts(),
                    isLocked = !balance.autoWb,
                    isLockedByUs = true,
                    cameraState = balance.state.ordinal
                )
            } ?: CameraConfig.WhiteBalance(),
            toneMapping = CameraConfig.ToneMapping(CameraConfig.ToneMapping.Mode.toneMappingValue(result.toneMapping)),
            flashMode = (if (result.fullFlash) CameraConfig.FlashMode.FULL_FLASH else CameraConfig.FlashMode.NO_FLASH).ordinal,
            edgeEnhancementMode = CameraConfig.EdgeEnhancementMode.edgeEnhancementModeValue(result.edgeMode),
            noiseReductionMode = CameraConfig.NoiseReductionMode.noiseReductionModeValue(result.noiseMode)
        )
        cameraConfig = updatedConfig

        // A dropped frame still updates cameraConfig above and requests the next frame, so the
        // preview loop keeps running during the drop phase.
        if (framesToDrop > 0) {
            logInfo("Frame dropping -> frames left to drop: $framesToDrop")
            framesToDrop--
            requestPreviewFrame()
            return
        }

        ensureExamFolder()
        logDebug("Handle preview frame")
        // When every buffer already has its frame, the frame is ignored and no new frame is
        // requested from here.
        if (collectedFrames.size == frameBuffers.size) {
            logInfo("Finished collecting frames - discarding frame")
            return
        }

        logInfo("Processing preview frame")
        val buffer = currentBuffer()
        buffer.width = width
        buffer.height = height

        // elapsedSeconds is read again in frame.init, so the flag and the stored time come from
        // two separate reads.
        val completedCapture = elapsedSeconds(preferences) >= 75
        val sensors = sensorData
        val sensorPayload = JSONObject()
        val accelPayload = JSONObject()
        val gyroPayload = JSONObject()
        // Readings that cannot be stored leave the payload partly filled, and that partial payload
        // is what goes into the frame.
        try {
            accelPayload.put("x", sensors.accelX)
            accelPayload.put("y", sensors.accelY)
            accelPayload.put("z", sensors.accelZ)
            gyroPayload.put("x", sensors.gyroX)
            gyroPayload.put("y", sensors.gyroY)
            gyroPayload.put("z", sensors.gyroZ)
            sensorPayload.put("accelerometer", accelPayload)
            sensorPayload.put("gyro", gyroPayload)
        } catch (e: JSONException) {
            // an incomplete sensor payload is passed on as it is
        }

        frame.init(
            frameBytes,
            buffer,
            sensorPayload,
            elapsedSeconds(preferences),
            completedCapture
        )

        // Cannot fail here, because cameraConfig was assigned a non-null config earlier in this
        // method.
        val frameConfig = cameraConfig ?: error("Required value was null.")
        val callback = FrameAnalysisCallback(this)

        // The cancelled flag is cleared before each submission, so a frame submitted after a
        // cancellation is still analysed.
        localAlgo.cancelled = false
        localAlgo.executor.submit(FrameScanTask(localAlgo, frame, frameConfig, callback))

        // QR decoding stops once a value is stored; a result without the "c:" prefix leaves the
        // field null, so later frames are decoded again.
        if (qrCodeValue == null) {
            qrDetector.executor.submit(
                QrDecodeTask(frameBytes, width, height, qrDetector) { result ->
                    logFormatted("QrDetector result: %s", result)
                    if (result?.startsWith("c:") == true) {
                        // Keeps the text after the prefix: "c:AB12" stores "AB12".
                        qrCodeValue = result.substring(2)
                    }
                }
            )
        }
    }

    /**
     * Runs at most once per exam; later calls return at once because the name is already set.
     */
    fun ensureExamFolder() {
        if (examFolderName != null) {
            return
        }
        val scopeId = orderManager.examInfo?.examId ?: ""
        val timestamp = System.currentTimeMillis()
        val random6 = String.format(Locale.ENGLISH, "%06d", SecureRandom().nextInt(1_000_000))
        // The exam id, the millisecond time and a zero-padded six-digit random number are
        // concatenated: id "E1", time 123 and random 42 give "E1123000042". Without exam info the
        // id part is empty.
        val folderName = "$scopeId$timestamp$random6"
        examFolderName = folderName
        examFactory.lastExamId = folderName
        val storage = examFactory.clientInfo
        val rootDir = storage.rootDirectory.path
        // A folder that cannot be created is only logged, and the steps below still run with the
        // same name.
        try {
            val folder = File(rootDir + File.separator + folderName)
            if (!folder.exists()) {
                folder.mkdirs()
            }
        } catch (e: Exception) {
            logError("Error creating folder: $folderName", throwable = e)
        }
        // Earlier results, when present, are written into the new folder as trace.json.
        examFactory.lastResults?.let {
            storage.write(it, folderName, "trace.json")
        }
        logDebug("Prepared new exam folder: $folderName")
        // Without a camera config (an abort before the first frame) no algorithm is prepared.
        val config = cameraConfig ?: return
        AlgoEngine.prepareAlgorithm(folderName, toneMappingName(config.toneMapping))
    }

    fun reportCameraStatuses() {
        // Scans both rows and keeps the first column with the strictly highest count; if every
        // count is zero, the issue stays null and the name at index 0 is reported.
        var mostFrequentIssue: Int? = null
        var highestCount = 0
        for (i in 0..1) {
            for (j in statusMatrix[0].indices) {
                if (statusMatrix[i][j] > highestCount) {
                    highestCount = statusMatrix[i][j]
                    mostFrequentIssue = j
                }
            }
        }
        val statusJson = JSONObject()
        // Rows 0 and 1 go under the keys "0.0" and "1.0", and only non-zero counts are kept. Rows
        // [0,3,1] and [0,0,5] give {"0.0":{name1:3,name2:1},"1.0":{name2:5}}, with issue index 2.
        for (i in 0..1) {
            val statusData = JSONObject()
            try {
                for (j in statusMatrix[0].indices) {
                    val count = statusMatrix[i][j]
                    if (count > 0) {
                        statusData.put(CameraStatusNames.names[j], count)
                    }
                }
                if (statusData.length() > 0) {
                    statusJson.put(if (i == 0) "0.0" else "1.0", statusData)
                }
            } catch (e: JSONException) {
                logError(e.toString())
            }
        }
        val analyticsPayload = statusJson.toString()
        val issueName = CameraStatusNames.names[mostFrequentIssue ?: 0]
        logFormatted("Camera Statuses for Analytics: $analyticsPayload, QCR Issue Type: $issueName")
        analytics.logEvent(
            AnalyticsEvent.QCR_ISSUES,
            arrayOf(issueName, analyticsPayload),
            true, null
        )
    }

    fun requestPreviewFrame() {
        // No frame is requested while preferences.isExamAborted is true.
        if (preferences.isExamAborted) {
            return
        }
        logDebug("Requesting preview frame")
        // Without a view, capturing is false and no tone mapping is set, so the normal-priority
        // branch is taken.
        val capturing = scanView?.isCapturing() ?: false
        val tonemapping = cameraConfig?.toneMapping
        val isAutoTonemapping = tonemapping?.mode == 0
        // A high-priority capture is sent only when custom tone mapping is enabled, the view is
        // capturing, and the tone mapping mode equals 0.
        if (model.state.scanFlowState.customToneMappingEnabled && capturing && isAutoTonemapping) {
            scanView?.send(ScanCommand.Priority.HIGH, ScanCommand.Capture(currentBuffer().id))
        } else {
            scanView?.send(ScanCommand.Capture(currentBuffer().id))
        }
        // Each request fills the buffer chosen by currentAlgoIndex at the moment it is sent.
        scanView?.awaitFrame()
    }

    fun startCollection(durationMs: Long) {
        collectDurationMs = durationMs
        elapsedMs = 0L
        // Counts are replaced with fresh zeros, and elapsed time is reset alongside them.
        statusCounts = IntArray(ImageQualityIssue.values().size)
    }

    fun startSensors() {
        val sensors = sensorData
        val manager = sensors.sensorManager
        if (manager != null) {
            // A sensor that the device lacks is left null and not registered, so its readings in
            // later payloads come only from SensorDataSource.
            sensors.accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            if (sensors.accelerometer != null) {
                manager.registerListener(sensors, sensors.accelerometer, SensorManager.SENSOR_DELAY_FASTEST)
            }
            sensors.gyroscope = manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
            if (sensors.gyroscope != null) {
                manager.registerListener(sensors, sensors.gyroscope, SensorManager.SENSOR_DELAY_FASTEST)
            }
        }
        scanView?.onCollectionStarted()
        framesToDrop = 10
        lastStartMillis = System.currentTimeMillis()
    }

    /** Ends the current exam with [ExamInfo.Reason.CLIENT_TIMEOUT], submitting it without frames. */
    fun abortExam() {
        // The folder is ensured first, so the empty submission below has a scope id even when no
        // frame was processed.
        ensureExamFolder()
        val info = orderManager.examInfo
        // An empty submission goes out only when both exam info and a submitter exist; the steps
        // after this block run in every case.
        if (info != null) {
            val submitterLocal = submitter
            if (submitterLocal != null) {
                val scopeId = examFolderName
                val examId = info.examId
                val attemptCount = info.attemptCount
                // A tone mapping name is sent only when custom tone mapping is enabled and a
                // config exists; otherwise it is null.
                val toneMappingLabel = cameraConfig?.toneMapping?.let { config ->
                    if (model.state.scanFlowState.customToneMappingEnabled) toneMappingName(config) else null
                }
                val service = submitterLocal.service
                service.prepare()
                service.uploader.submitExam(
                    examResult = emptyList(),
                    scopeId = scopeId,
                    preExamId = "",
                    examId = examId,
                    attemptCount = attemptCount,
                    toneMappingName = toneMappingLabel,
                    callback = TimeoutListener(service)
                )
            }
        }
        scanView?.showAborted()
        // After this, requestPreviewFrame returns without requesting, until reset clears the flag.
        preferences.setExamAborted(true)
        orderManager.cancel(ExamInfo.Reason.CLIENT_TIMEOUT)
        refreshState()
    }

    fun refreshState() {
        // A new snapshot replaces the old one instead of being changed in place, so a snapshot
        // already handed out keeps its values.
        val newSnapshot = ScanSnapshot()
        newSnapshot.examActive = examActive
        newSnapshot.examAborted = preferences.isExamAborted
        newSnapshot.algoConfig = algoConfig
        newSnapshot.detailList = detailList
        snapshot = newSnapshot
        scanView?.refreshView()
    }

    /** Buffer for the current capture step. */
    fun currentBuffer(): FrameBuffer = frameBuffers[currentAlgoIndex]

    // The result loop's timing (TaskRunnable kind 17): hint and exposure checks, the current step's start.
    var firstResultTime = 0L
    var exposureCheckDelay = 0L
    var stepStartTime = 0L
    var lastResetTime = 0L
    var resetDelay = 0L
    var hintFrameCount = 0
    var examSubmitted = false
    var detectionConfig: String? = null

    /** No frame is taken before this uptime (ms): a camera change settles first. */
    var resumeAt = 0L

    fun delayProcessing(ms: Long) {
        // Uses uptime rather than wall-clock time, so a clock change does not move the resume
        // point.
        resumeAt = SystemClock.uptimeMillis() + ms
    }

    /** Every step has its frame: the sensors stop and the scan's statistics are reported. */
    fun finishCapture() {
        // Sensors registered in startSensors are unregistered before the statistics go out.
        sensorData.sensorManager?.unregisterListener(sensorData)
        reportCameraStatuses()
    }

    /** Before a new scan: the aborted exam is no longer in force. */
    fun reset() {
        // Clearing the flag lets requestPreviewFrame request frames again.
        preferences.setExamAborted(false)
        refreshState()
    }

    companion object
}
