package io.healthy.core.algo

import android.graphics.Bitmap
import io.healthy.core.camera.CameraConfig
import io.healthy.core.camera.Frame
import io.healthy.core.camera.ScannerOutput
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Stand-in for the app's native image algorithm (a JNI library in the app), with the same static
 * calls. It works on the frame bytes themselves (NV21 preview frames, as the camera gives them): a
 * frame's brightness gives its status (too dark, too bright or good), and the mean colours of its
 * two halves are the two test pads (left ALB, right CRE), which the trace carries to the server.
 */
class AlgoBridge {
    companion object {
        private var workingDirectory: File? = null
        private val scanned = ArrayList<JSONObject>()
        private var frameId = 0

        /** Starts a scan session whose results go to [resultStorePath]. */
        @JvmStatic
        fun prepareAlgorithm(resultStorePath: String, configDirectory: String, configFile: String, deviceJson: String, algoType: Int, examId: String): Boolean {
            workingDirectory = File(resultStorePath).apply { mkdirs() }
            synchronized(scanned) { scanned.clear() }
            frameId = 0
            return true
        }

        /**
         * Scans one preview frame: its status, the four board marks (here the corners of its middle
         * part), the id it gets, and an exposure step towards a good brightness.
         */
        @JvmStatic
        fun runScan(frame: Frame, cameraConfig: CameraConfig, scannerOutput: ScannerOutput, algoType: Int): Int {
            val status = legacyRunScan(frame, algoType)
            scannerOutput.currentFrameId = ++frameId
            cameraConfig.exposure.changeValue = when (status) {
                DARK -> 0.1f
                BRIGHT -> -0.1f
                else -> 0f
            }
            cameraConfig.wb.applyWbChanges = false
            return status
        }

        @JvmStatic
        fun legacyRunScan(frame: Frame, algoType: Int): Int {
            val measured = measure(frame)
            synchronized(scanned) { scanned += measured }
            val w = frame.width.toFloat()
            val h = frame.height.toFloat()
            floatArrayOf(w * 0.2f, h * 0.2f, w * 0.8f, h * 0.2f, w * 0.8f, h * 0.8f, w * 0.2f, h * 0.8f).copyInto(frame.points)
            return measured.getInt("status")
        }

        /** Encodes the frame to [filePath]: PNG for a .png path, JPEG otherwise. */
        @JvmStatic
        fun saveImage(frame: Frame, filePath: String, algoType: Int): Boolean = try {
            val pixels = argb(frame.data, frame.width, frame.height)
            val bitmap = Bitmap.createBitmap(pixels, frame.width, frame.height, Bitmap.Config.ARGB_8888)
            File(filePath).parentFile?.mkdirs()
            File(filePath).outputStream().use {
                bitmap.compress(if (filePath.endsWith(".png")) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 95, it)
            }
        } catch (e: Exception) {
            false
        }

        /** Measures the exam's frames and writes AlgoOutput and trace into [workingDirectory]. */
        @JvmStatic
        fun runAlgorithm(examId: String, workingDirectory: String, configDirectory: String, frames: Array<Frame>, algoType: Int): Boolean {
            val measured = frames.filter { it.data != null }.map { measure(it) }
            write(File(workingDirectory), measured, measured.count { it.getInt("status") == 0 && it.getBoolean("valid") })
            return true
        }

        /** A timed-out scan: the output of the frames scanned so far, with the boundary error they show. */
        @JvmStatic
        fun pipelineDump(algoType: Int): Boolean {
            val folder = workingDirectory ?: return false
            write(folder, synchronized(scanned) { scanned.toList() }, 0)
            return true
        }

        private fun write(folder: File, measured: List<JSONObject>, validFrames: Int) {
            val output = JSONObject().put("success", validFrames > 0).put("validFrames", validFrames).put("hasQr", false)
            if (validFrames == 0) {
                val dark = measured.count { it.getInt("status") == DARK }
                output.put("boundaryError", if (dark * 2 > measured.size) "colorBoundaryCondition" else "missingOrBadStick")
            }
            folder.mkdirs()
            File(folder, "AlgoOutput.json").writeText(output.toString())
            File(folder, "trace.json").writeText(JSONObject().put("frames", JSONArray(measured)).toString())
        }

        /** The frame's status, brightness and pad colours. */
        private fun measure(frame: Frame): JSONObject {
            val width = frame.width
            val pixels = argb(frame.data, width, frame.height)
            val left = LongArray(3)
            val right = LongArray(3)
            var luma = 0L
            pixels.forEachIndexed { i, p ->
                val sums = if (i % width < width / 2) left else right
                sums[0] += (p shr 16 and 0xff).toLong()
                sums[1] += (p shr 8 and 0xff).toLong()
                sums[2] += (p and 0xff).toLong()
                luma += (frame.data[i].toInt() and 0xff).toLong()
            }
            val brightness = luma / pixels.size
            val status = when {
                brightness < 40 -> DARK
                brightness > 235 -> BRIGHT
                else -> 0
            }
            val half = pixels.size / 2
            return JSONObject().put("fileName", frame.fileName).put("valid", frame.isValid).put("status", status)
                .put("brightness", brightness)
                .put("alb", JSONArray(left.map { it / half }))
                .put("cre", JSONArray(right.map { it / half }))
        }

        /** NV21 (a Y plane, then interleaved V/U at half resolution) to ARGB pixels. */
        private fun argb(data: ByteArray, width: Int, height: Int) = IntArray(width * height) { i ->
            val x = i % width
            val y = i / width
            val uv = width * height + (y / 2) * width + (x / 2) * 2
            val l = (data[i].toInt() and 0xff).toDouble()
            val v = (data[uv].toInt() and 0xff) - 128.0
            val u = (data[uv + 1].toInt() and 0xff) - 128.0
            val r = (l + 1.402 * v).toInt().coerceIn(0, 255)
            val g = (l - 0.344 * u - 0.714 * v).toInt().coerceIn(0, 255)
            val b = (l + 1.772 * u).toInt().coerceIn(0, 255)
            (0xff shl 24) or (r shl 16) or (g shl 8) or b
        }

        private const val BRIGHT = 3
        private const val DARK = 10
    }
}
