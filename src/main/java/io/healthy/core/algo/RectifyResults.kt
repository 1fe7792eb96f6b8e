package io.healthy.core.algo

/** What the algorithm says of one preview frame. */
object RectifyResults {
    /** code 0: a valid frame; other codes name the problem (see ImageQualityIssue). */
    open class Result(private val code: Int) {
        fun code() = code
    }

    /** A result with the camera corrections the algorithm asks for. */
    class Detailed(code: Int, val statusCode: Int, val exposure: Float, val whiteBalance: WhiteBalance?) : Result(code)

    class WhiteBalance(val resetToAuto: Boolean, val hasManualValues: Boolean, val gains: FloatArray?, val transform: IntArray?)
}
