package io.healthy.core.camera

/**
 * The camera's current settings during a scan, and the changes the algorithm asks for after each frame
 * (an exposure change, white-balance gains and matrix, frames to skip after a change).
 */
class CameraConfig(@JvmField var wb: WhiteBalance = WhiteBalance(false), var toneMapping: String? = null) {
    @JvmField
    var exposure = Exposure()

    @JvmField
    var wbFeatureNotSupported = false

    @JvmField
    var framesToSkipOnChange = 0

    class Exposure {
        /** The exposure change the algorithm asks for. */
        @JvmField
        var changeValue = 0f
    }

    class WhiteBalance(lock: Boolean) {
        @JvmField
        var isLocked = lock

        @JvmField
        var applyWbChanges = false

        @JvmField
        var correctedGains = FloatArray(4)

        /** Nine num/den pairs. */
        @JvmField
        var correctionMatrix = IntArray(18)
    }
}
