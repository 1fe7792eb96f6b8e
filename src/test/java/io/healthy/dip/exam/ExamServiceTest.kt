/*
 * Tests ExamService in four ways: frames saved as images and queued, dark frames failing the local
 * algorithm, an unsent exam resuming after a restart, and a timed-out exam. A fifth test checks
 * that a clean start wipes saved exams. startService builds the service as the analysis screen
 * does and appends each state its binder reports to states. The tests compare that list exactly,
 * and awaitUntil prints it on timeout. submit prepares the service and submits frames made by
 * frames, which builds small two-coloured preview frames. The restart tests run two service
 * instances in turn against the same backend and the same app files directory.
 */
package io.healthy.dip.exam

import android.content.Intent
import android.os.Looper
import io.healthy.core.algo.AlgoEngine
import io.healthy.core.camera.Frame
import io.healthy.core.exam.ExamError
import io.healthy.core.exam.ExamState2
import io.healthy.core.exam.ProcessedListener
import io.healthy.core.exam.TimeoutListener
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import server.BackendServer
import unnamed.AppContainer
import unnamed.ExamInfo
import unnamed.ExamQueue
import unnamed.ExamSession
import unnamed.ExamSubmitter
import unnamed.FrameBuffer
import unnamed.graphFor
import unnamed.prepare
import unnamed.signUp
import unnamed.takeOrder
import unnamed.submitExam
import unnamed.uploader
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExamServiceTest {
    private val backend = BackendServer.start(0)
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shared by every service started in a test; a test clears it when only the later service's
     * states matter.
     */
    private val states = ArrayList<ExamState2?>()

    @After
    fun stopBackend() = backend.stop()

    /** The exam service as the analysis screen starts it: bound and started, with its state listener. */
    private fun startService(): ServiceController<ExamService> =
        Robolectric.buildService(ExamService::class.java, Intent(app, ExamService::class.java)).create().startCommand(0, 1).bind()
            .also { (it.get().binder as ExamSubmitter).addListener { _, state -> states += state } }

    /** Submits the frames as the scan does, into a new exam folder. */
    private fun submit(service: ExamService, frames: List<Frame>, orderId: String? = "order-1"): ExamSession {
        // prepare runs before the uploader is used.
        service.prepare()
        // The scope is derived from the frame count, for example "exam2" for two frames. The order
        // id passes as examId, and null stands for no order.
        return service.uploader.submitExam(
            examResult = frames, scopeId = "exam${frames.size}", preExamId = "", examId = orderId,
            attemptCount = 0, toneMappingName = null, callback = ProcessedListener(service)
        )
    }

    private fun awaitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            // The failure message lists every state reported so far.
            assertTrue("timed out at $states", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun submittedFramesAreSavedAsImagesAndQueuedForUpload() {
        AppContainer.component = graphFor(backend)
        val service = startService().get()
        val session = submit(service, frames(2, 0x95d0bb, 0x789761))
        // Waits until the exam has reached the service's queue.
        awaitUntil { service.examQueue.exams[session.id] != null }

        // Frames are saved as index-named JPEGs inside a folder named after the session.
        val images = listOf("0.jpg", "1.jpg").map { File(app.filesDir, "${session.id}/$it") }
        assertEquals(images.map { it.path }, session.pendingUploads.toList())
        // Each saved image keeps the 32-pixel width of the generated frames.
        assertTrue(images.all { android.graphics.BitmapFactory.decodeFile(it.path).width == 32 })
        // The fileSize reported to the network equals the saved file's length.
        assertEquals(images[0].length(), session.frames[0].toNetworkRequestJson(true).getLong("fileSize"))
        // A frame read back from a stream is reused through init as a new one is.
        val bytes = java.io.ByteArrayOutputStream().also { java.io.ObjectOutputStream(it).writeObject(session.frames[0]) }.toByteArray()
        val restored = java.io.ObjectInputStream(bytes.inputStream()).readObject() as Frame
        restored.init(ByteArray(0), FrameBuffer(), JSONObject(), true)
        // Eight points survive the round trip, while the calibrator points come back empty.
        assertEquals(8, restored.points.size)
        assertTrue(restored.calibratorPoints.isEmpty())
    }

    @Test
    fun darkFramesFailTheLocalAlgorithmWithTheirBoundaryError() {
        val graph = graphFor(backend)
        AppContainer.component = graph
        // The order taken here is the one whose status the backend is expected to end on.
        val orderId = runBlocking { signUp(graph.server.get(), backend); takeOrder(graph.server.get(), graph.orderManager.get()) }
        val controller = startService()
        val session = submit(controller.get(), frames(2, 0x080808, 0x080808))
        awaitUntil { ExamState2.LOCAL_ALGO_FAILED in states }

        // The binder reports the error for this session's id.
        assertEquals(ExamError.BOUNDARY_LIGHTING_CONDITION, (controller.get().binder as ExamSubmitter).errorFor(session.id))
        assertEquals(ExamInfo.Status.BOUNDARY_CONDITION, graph.orderManager.get().examInfo!!.status)
        awaitUntil { backend.orderStatus(orderId) == "BOUNDARY_CONDITION" }
    }

    /** Signed out, an exam passes the local algorithm but nothing reaches the server; then the service stops. */
    private fun leaveAnUnsentExam(): ExamSession {
        AppContainer.component = graphFor(backend)
        val first = startService()
        // Submitted without an order id.
        val session = submit(first.get(), frames(2, 0x95d0bb, 0x789761), orderId = null)
        awaitUntil { ExamState2.LOCAL_ALGO_SUCCESS in states }
        // Unbinding and destroying stop the first instance while the exam stays on disk.
        first.unbind().destroy()
        return session
    }

    @Test
    fun anExamLeftBeforeSendingGoesThroughEveryServerStepAfterARestart() {
        val session = leaveAnUnsentExam()
        // A new graph is signed up, so the restarted service sends with a session.
        val graph = graphFor(backend)
        runBlocking { signUp(graph.server.get(), backend) }
        AppContainer.component = graph
        // Only the restarted service's states are compared below.
        states.clear()
        startService()
        awaitUntil { ExamState2.FRAMES_SENT in states }

        // The exact order of states as the resumed exam is sent, its trace uploaded, its QR
        // checked, results received and frames sent.
        assertEquals(listOf(ExamState2.EXAM_SENT, ExamState2.TRACE_SENT, ExamState2.QR_SUCCESS, ExamState2.RESULTS_RECEIVED,
            ExamState2.FRAMES_SENT), states)
        // ALB 80 mg/L over CRE 200 mg/dL: an abnormal ACR, from the pads' colours.
        val results = graph.historyStoreProvider.get().urineResult!!.patches
        assertEquals(listOf("ACR" to "Abnormal", "ALB" to "80", "CRE" to "200"), results.map { it.parameter to it.value })
        // Once sent, the exam is gone from the queue.
        assertTrue(graph.examQueueProvider.get().exams[session.id] == null)
        // An abnormal result comes with the doctor's notes.
        assertTrue(graph.model.get().state.resultsState.hasDoctorNotes)
    }

    @Test
    fun aTimedOutExamIsSentWithTheAlgorithmsDump() {
        val graph = graphFor(backend)
        runBlocking { signUp(graph.server.get(), backend) }
        AppContainer.component = graph
        val service = startService().get()
        // The scan prepares the algorithm on its exam folder, then times out with no frame.
        AlgoEngine.prepareAlgorithm("timedOut", "linear")
        service.prepare()
        service.uploader.submitExam(emptyList(), "timedOut", "", null, 0, null, TimeoutListener(service))
        awaitUntil { ExamState2.FRAMES_SENT in states }

        // Unlike the resumed exam, no RESULTS_RECEIVED state appears.
        assertEquals(listOf(ExamState2.EXAM_SENT, ExamState2.TRACE_SENT, ExamState2.QR_SUCCESS, ExamState2.FRAMES_SENT), states)
        assertEquals(ExamError.BOUNDARY_STICK, (service.binder as ExamSubmitter).errorFor("timedOut"))
    }

    @Test
    fun aCleanStartDropsTheSavedExamsAndStopsTheService() {
        val session = leaveAnUnsentExam()
        val graph = graphFor(backend)
        AppContainer.component = graph
        // Started with "clean" set to true and never bound, so nothing keeps the service alive
        // once its work is done.
        val controller = Robolectric.buildService(ExamService::class.java, Intent(app, ExamService::class.java).putExtra("clean", true))
            .create().startCommand(0, 1)
        // Waits until the service has stopped itself.
        awaitUntil { shadowOf(controller.get()).isStoppedBySelf }

        // A fresh queue over the same storage finds no exams, and the session's folder is deleted.
        assertTrue(ExamQueue(graph.examFolderStorage()).exams.isEmpty())
        assertTrue(!File(app.filesDir, session.id).exists())
    }
}

/** Preview frames whose left half (the ALB pad) and right half (the CRE pad) have the given colours. */
fun frames(count: Int, left: Int, right: Int) = List(count) {
    val width = 32
    val height = 16
    // YUV 4:2:0 buffer: 32 × 16 = 512 luma bytes, followed by 256 bytes of interleaved chroma, for
    // 768 in all.
    val data = ByteArray(width * height * 3 / 2)
    for (y in 0 until height) for (x in 0 until width) {
        // Columns 0 to 15 take the left colour and 16 to 31 the right.
        val rgb = if (x < width / 2) left else right
        // shr and and are infix functions of equal precedence applied left to right, so this is
        // (rgb shr 16) and 0xff.
        val r = rgb shr 16 and 0xff
        val g = rgb shr 8 and 0xff
        val b = rgb and 0xff
        // BT.601 luma: the weights add up to 1.0, so a grey with all three channels at v gives v.
        data[y * width + x] = (0.299 * r + 0.587 * g + 0.114 * b).toInt().toByte()
        // Each 2×2 block shares one chroma pair. For x = 5, y = 3 the index is 512 + 1·32 + 2·2 =
        // 548. The halves split at column 16, where a block begins, so no block mixes the two
        // colours.
        val uv = width * height + (y / 2) * width + (x / 2) * 2
        // The first byte of each pair takes the V (Cr) value and the second the U (Cb) value, the
        // NV21 order.
        data[uv] = (0.5 * r - 0.419 * g - 0.081 * b + 128).toInt().toByte()
        data[uv + 1] = (-0.169 * r - 0.331 * g + 0.5 * b + 128).toInt().toByte()
    }
    // The FrameBuffer carries the dimensions the data was laid out with.
    Frame().apply { init(data, FrameBuffer().apply { this.width = width; this.height = height }, JSONObject(), true) }
}
