/*
 * Runs the camera screen end to end under Robolectric. Simulated preview images come from
 * PreviewFrames, a shadow back camera stands in for the device, and the exam service runs in the
 * same process. setUp signs up on a local backend and takes an order. It then registers camera "0"
 * with contrast-curve tone mapping and white balance off. Finally it builds the exam service, and
 * bindService from the activity returns that service's ExamSubmitter binder, the same one the
 * tests query. Tests steer what the camera sees by swapping PreviewFrames.images. awaitUntil then
 * advances the main looper's clock until the screen, the service, the order manager or the backend
 * reaches the expected state. The fields are initialised per test instance, so each test gets its
 * own backend and graph.
 */
package io.healthy.dip.camera

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.graphics.BitmapFactory
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.os.Looper
import android.util.Size
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import io.healthy.dip.R
import io.healthy.dip.analysis.AnalysisActivity
import io.healthy.dip.exam.ExamService
import io.healthy.dip.instruction.InstructionsActivity
import io.healthy.dip.opening.OpeningActivity
import io.healthy.shared.camera.PreviewFrames
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import server.BackendServer
import unnamed.AppContainer
import unnamed.Dependencies
import unnamed.ExamInfo
import unnamed.ExamSubmitter
import unnamed.LogFileProvider
import unnamed.RotationTables
import unnamed.currentExamId
import unnamed.graphFor
import unnamed.signUp
import unnamed.takeOrder
import unnamed.isExamAborted
import unnamed.startCooldown

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraActivityTest {
    private val backend = BackendServer.start(0)
    private val app = RuntimeEnvironment.getApplication()
    private val graph = graphFor(backend)
    private lateinit var exams: ExamSubmitter
    private lateinit var orderId: String

    @Before
    fun setUp() {
        AppContainer.component = graph
        // PreviewFrames.images is shared across tests, so it is emptied before each one; images
        // set by an earlier test cannot reach this one.
        PreviewFrames.images = emptyList()
        // The order id is kept so that tests can read the backend's status for that order.
        orderId = runBlocking { signUp(graph.server.get(), backend); takeOrder(graph.server.get(), graph.orderManager.get()) }
        // The phone's back camera, with a tone curve and manual white balance.
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        // Shadow.extract gives access to the shadow, whose set fills in the characteristic keys
        // that the real class exposes read-only.
        Shadow.extract<ShadowCameraCharacteristics>(characteristics).run {
            set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
            set(CameraCharacteristics.TONEMAP_AVAILABLE_TONE_MAP_MODES, intArrayOf(CameraCharacteristics.TONEMAP_MODE_CONTRAST_CURVE))
            set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, intArrayOf(CameraCharacteristics.CONTROL_AWB_MODE_OFF))
        }
        // Registered as camera "0"; the timeout test removes it again.
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
        // The exam service, as the camera screen binds it.
        val service = Robolectric.buildService(ExamService::class.java, Intent(app, ExamService::class.java)).create().startCommand(0, 1).bind()
        // Kept so the tests can look up submitted exams and their frames.
        exams = service.get().binder as ExamSubmitter
        // Makes any bindService call for ExamService from the activity receive this same binder
        // instead of a new service.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ExamService::class.java), exams)
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Reads a PNG from the test resources under /camera/; decodeStream gives null if it cannot
     * decode the stream.
     */
    private fun image(name: String) = BitmapFactory.decodeStream(javaClass.getResourceAsStream("/camera/$name.png"))

    private fun openCamera() = Robolectric.buildActivity(CameraActivity::class.java, Intent(app, CameraActivity::class.java)).setup().get()

    /**
     * Fails after 30 seconds. Each round idleFor advances the main looper clock by 100 ms and runs
     * any tasks that fall due, so delayed work such as countdowns progresses. The 5 ms sleep then
     * gives background threads time to run.
     */
    private fun awaitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
    }

    @Test
    fun darkFramesRaiseTheExposureThenGoodFramesAreSubmittedAsTheExam() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        PreviewFrames.images = listOf(image("dark"))
        val instructions = Robolectric.buildActivity(InstructionsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The button is found by its label among the answer list's children.
        instructions.findViewById<RecyclerView>(R.id.answers).children.first { (it as Button).text == "I'm ready to scan" }.performClick()
        // The camera is built from the intent the instructions screen started, so it carries that
        // screen's extras.
        val camera = Robolectric.buildActivity(CameraActivity::class.java, shadowOf(instructions).nextStartedActivity).setup().get()
        // The stick was dipped 80 s ago: its frames count.
        Dependencies(app).putLong("dipTime", System.currentTimeMillis() - 80_000)

        // A missing config or exposure counts as 0, so the wait lasts until exposure has been
        // raised above zero.
        awaitUntil { camera.viewModel.cameraConfig?.exposure?.currentValue ?: 0f > 0f }
        assertEquals("Too dark", camera.findViewById<TextView>(R.id.hintTitle).text.toString())
        // Four calibrator points are expected on the overlay while the dark frames are shown.
        assertEquals(4, camera.findViewById<CalibratorPointsView>(R.id.calibratorPoints).points.size)
        assertTrue(camera.findViewById<View>(R.id.shutterButton).isClickable)

        // Switching the shared image list changes the frames the already-open camera receives.
        PreviewFrames.images = listOf(image("board"))
        awaitUntil { camera.findViewById<View>(R.id.successView).isShown }
        val examId = Dependencies(app).currentExamId
        awaitUntil { exams.exam(examId) != null }
        // Two frames are expected in the submitted exam.
        assertEquals(2, exams.exam(examId)!!.frames.size)
        assertEquals(ExamInfo.Status.CLIENT_EXAM_CREATED, graph.orderManager.get().examInfo!!.status)
        // The server holds the status the app reported last (the exam service may report its results meanwhile).
        awaitUntil { backend.orderStatus(orderId) == graph.orderManager.get().examInfo!!.status!!.name }
        // The QCR statistics of the scan, reported at its end.
        assertTrue(LogFileProvider.logFile(app).readText().contains("QCR Issue Type: dark"))
        // Once the success countdown is over, the analysis screen takes the exam on.
        awaitUntil { camera.isFinishing }
        // nextStartedActivity pops the intent started as the camera finished.
        assertEquals(AnalysisActivity::class.java.name, shadowOf(camera).nextStartedActivity.component?.className)
    }

    @Test
    fun theTimeOutSubmitsAnEmptyExamShowsTheAbortedStateAndRestartsTheFlow() {
        // The cooldown is started before the screen opens. awaitUntil's clock advance then lets it
        // run out without any frame being scanned.
        Dependencies(app).startCooldown(2_000)
        val camera = openCamera()

        awaitUntil { camera.findViewById<View>(R.id.abortedView).isShown }
        assertEquals(ExamInfo.Reason.CLIENT_TIMEOUT, graph.orderManager.get().examInfo!!.reason)
        awaitUntil { backend.orderStatus(orderId) == "CLIENT_TIMEOUT" }
        // The view model's exam folder name serves as the exam id in the service.
        awaitUntil { exams.exam(camera.viewModel.examFolderName) != null }
        assertTrue(exams.exam(camera.viewModel.examFolderName)!!.frames.isEmpty())

        camera.findViewById<View>(R.id.restartButton).performClick()
        assertEquals(OpeningActivity::class.java.name, shadowOf(camera).nextStartedActivity.component?.className)
        // Restarting also clears the aborted flag stored in Dependencies.
        assertFalse(Dependencies(app).isExamAborted)
    }

    @Test
    fun aTimeOutBeforeAnyFrameStillAbortsTheExam() {
        // With the camera removed no frame ever arrives, and the shorter cooldown decides the
        // outcome alone.
        shadowOf(app.getSystemService(CameraManager::class.java)).removeCamera("0")
        Dependencies(app).startCooldown(500)
        val camera = openCamera()

        awaitUntil { camera.findViewById<View>(R.id.abortedView).isShown }
        awaitUntil { backend.orderStatus(orderId) == "CLIENT_TIMEOUT" }
        awaitUntil { exams.exam(camera.viewModel.examFolderName) != null }
    }

    @Test
    fun theBoardsQrCodeIsReadFromThePreviewFrames() {
        PreviewFrames.images = listOf(image("qr"))
        val camera = openCamera()

        awaitUntil { camera.viewModel.qrCodeValue != null }
        assertEquals("D1-0042", camera.viewModel.qrCodeValue)
    }

    @Test
    fun theCameraHelpersSetUpTheBackCamerasPreview() {
        // The flags are set in the model state before the screen opens, so the capture request is
        // built with both.
        graph.model.get().state.scanFlowState.apply {
            customToneMappingEnabled = true
            manualWhiteBalanceEnabled = true
        }
        val camera = openCamera()
        shadowOf(Looper.getMainLooper()).idle()

        // Filled once the idle above has let the camera set-up run.
        val request = camera.request!!
        // No YUV size listed: the preview keeps its own size.
        assertEquals(Size(640, 480), camera.cameraParams().previewSize())
        assertEquals(90, camera.cameraParams().orientation())
        // copyColorCurve writes one channel's curve as (input, output) pairs, so 32 floats hold 16
        // points. Channel 0 is red.
        val curve = FloatArray(32)
        request.get(CaptureRequest.TONEMAP_CURVE)!!.copyColorCurve(0, curve, 0)
        // A delta of 0 requires an exact match with the table.
        assertArrayEquals(RotationTables.curveSamples, curve, 0f)
        assertEquals(CaptureRequest.CONTROL_AWB_MODE_OFF, request.get(CaptureRequest.CONTROL_AWB_MODE))
    }
}
