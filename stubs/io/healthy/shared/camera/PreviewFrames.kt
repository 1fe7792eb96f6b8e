package io.healthy.shared.camera

import android.graphics.Bitmap
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.view.Surface
import java.nio.ByteBuffer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.util.ReflectionHelpers

/**
 * Stand-in for the camera device's image output. On a phone the camera writes each frame that a capture request asks
 * for to the request's outputs; under Robolectric the camera writes none, so here the capture session writes the
 * images given to [PreviewFrames] (the tests ship a few), each scaled to the output's size, as YUV_420_888 images into
 * each `ImageReader` that the request targets. With no image given, the camera sees a plain grey surface.
 * The shadows are registered in robolectric.properties, over Robolectric's own image reader and session shadows.
 */
object PreviewFrames {
    /** What is in front of the camera, in turn; the last image stays in view. */
    @JvmStatic
    var images: List<Bitmap> = emptyList()
        set(value) {
            field = value
            shown = 0
        }
    private var shown = 0

    /** The next image in view as its Y, U and V planes (4:2:0, each plane's rows packed). */
    @JvmStatic
    fun next(width: Int, height: Int): Array<ByteArray> {
        val pixels = IntArray(width * height) { 0xff808080.toInt() }
        images.getOrNull(minOf(shown++, images.size - 1))?.let {
            Bitmap.createScaledBitmap(it, width, height, false).getPixels(pixels, 0, width, 0, 0, width, height)
        }
        val y = ByteArray(width * height)
        val u = ByteArray(width / 2 * (height / 2))
        val v = ByteArray(u.size)
        pixels.forEachIndexed { i, p ->
            val r = p shr 16 and 0xff
            val g = p shr 8 and 0xff
            val b = p and 0xff
            y[i] = (0.299 * r + 0.587 * g + 0.114 * b).toInt().toByte()
            val x = i % width
            val row = i / width
            if (x % 2 == 0 && row % 2 == 0) {
                val c = row / 2 * (width / 2) + x / 2
                u[c] = (-0.169 * r - 0.331 * g + 0.5 * b + 128).toInt().toByte()
                v[c] = (0.5 * r - 0.419 * g - 0.081 * b + 128).toInt().toByte()
            }
        }
        return arrayOf(y, u, v)
    }
}

/** An `ImageReader` whose surface takes the camera's frames; its images hand out the last frame's planes. */
@Implements(ImageReader::class)
class ShadowCameraImageReader : ShadowImageReader() {
    @RealObject
    private lateinit var reader: ImageReader
    var frame: Array<ByteArray> = emptyArray()
        private set

    @Implementation
    override fun nativeGetSurface(): Surface = Output(super.nativeGetSurface())

    /** The reader's surface: the camera writes a frame, and the reader has a new image. */
    inner class Output(private val buffers: Surface) : Surface() {
        fun write() {
            frame = PreviewFrames.next(reader.width, reader.height)
            buffers.unlockCanvasAndPost(buffers.lockCanvas(null))
        }
    }
}

/** An image of a [ShadowCameraImageReader]: its planes are the frame the camera wrote last. */
@Implements(className = "android.media.ImageReader\$SurfaceImage")
class ShadowCameraImage : ShadowImageReader.ShadowSurfaceImage() {
    @RealObject
    private lateinit var image: Image

    @Implementation
    protected fun getPlanes(): Array<Image.Plane> {
        val reader = ReflectionHelpers.getField<ImageReader>(image, "this\$0")
        return Shadow.extract<ShadowCameraImageReader>(reader).frame.mapIndexed { i, bytes ->
            object : Image.Plane() {
                override fun getRowStride() = if (i == 0) reader.width else reader.width / 2

                override fun getPixelStride() = 1

                override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
            }
        }.toTypedArray()
    }
}

/** The camera's capture session: a capture writes the next frame to each output that the request targets. */
@Implements(value = CameraCaptureSessionImpl::class, isInAndroidSdk = false)
class ShadowCameraSession : ShadowCameraCaptureSessionImpl() {
    @Implementation
    override fun capture(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int {
        request.targets.forEach { (it as? ShadowCameraImageReader.Output)?.write() }
        return super.capture(request, callback, handler)
    }
}
