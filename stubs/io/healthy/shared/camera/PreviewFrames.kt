package io.healthy.shared.camera

import android.graphics.Bitmap

/**
 * Stand-in for the camera's image output. On a phone the preview frames are the YUV images the camera
 * writes; Robolectric's camera writes none, so the frames are the images given here (the tests ship a
 * few), each scaled to the preview size and turned into NV21 bytes as the camera's YUV output arrives.
 * With no image given, the camera sees a plain grey surface.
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

    @JvmStatic
    fun next(width: Int, height: Int): ByteArray {
        val pixels = IntArray(width * height) { 0xff808080.toInt() }
        images.getOrNull(minOf(shown++, images.size - 1))?.let {
            Bitmap.createScaledBitmap(it, width, height, false).getPixels(pixels, 0, width, 0, 0, width, height)
        }
        val data = ByteArray(width * height * 3 / 2)
        pixels.forEachIndexed { i, p ->
            val r = p shr 16 and 0xff
            val g = p shr 8 and 0xff
            val b = p and 0xff
            data[i] = (0.299 * r + 0.587 * g + 0.114 * b).toInt().toByte()
            val x = i % width
            val y = i / width
            if (x % 2 == 0 && y % 2 == 0) {
                val uv = width * height + (y / 2) * width + x
                data[uv] = (0.5 * r - 0.419 * g - 0.081 * b + 128).toInt().toByte()
                data[uv + 1] = (-0.169 * r - 0.331 * g + 0.5 * b + 128).toInt().toByte()
            }
        }
        return data
    }
}
