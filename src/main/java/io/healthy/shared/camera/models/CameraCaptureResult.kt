package io.healthy.shared.camera.models

import android.util.Rational

/** What the camera reported with a preview frame: its white balance, exposure and processing modes. */
class CameraCaptureResult(
    val whiteBalance: WhiteBalance? = null,
    val exposure: Exposure? = null,
    val edgeMode: Int? = null,
    val noiseMode: Int? = null,
    val toneMapping: Int = 0,
    val fullFlash: Boolean = false,
) {
    /** [gains] in R, G even, G odd, B order; [matrix] the colour transform's nine rationals. */
    class WhiteBalance(val autoWb: Boolean, val gains: FloatArray, val matrix: Array<Rational>?, val state: State)

    class Exposure(val iso: Int, val exposureTime: Long, val compensation: Int, val currentValue: Float, val state: State)

    /** The auto-exposure or auto-white-balance state. */
    enum class State { INACTIVE, SEARCHING, CONVERGED, LOCKED }
}
