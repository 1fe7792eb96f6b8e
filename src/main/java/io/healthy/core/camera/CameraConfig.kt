package io.healthy.core.camera

/**
 * The camera's current settings during a scan, and the changes the algorithm asks for after each frame
 * (an exposure change, white-balance gains and matrix, frames to skip after a change).
 */
class CameraConfig(
    @JvmField var exposure: Exposure = Exposure(),
    whiteBalance: WhiteBalance = WhiteBalance(),
    @JvmField var toneMapping: ToneMapping = ToneMapping(0),
    @JvmField var flashMode: Int = 0,
    @JvmField var edgeEnhancementMode: Int = 0,
    @JvmField var noiseReductionMode: Int = 0,
) {
    @JvmField
    var wb = whiteBalance

    @JvmField
    var wbFeatureNotSupported = false

    @JvmField
    var framesToSkipOnChange = 0

    class Exposure(
        @JvmField val requestIso: Int = 0,
        @JvmField val requestExposureTime: Long = 0,
        @JvmField val requestCompensation: Int = 0,
        @JvmField var currentValue: Float = 0f,
        @JvmField var isLocked: Boolean = false,
        @JvmField var cameraState: Int = 0,
    ) {
        /** The exposure change the algorithm asks for. */
        @JvmField
        var changeValue = 0f
    }

    class WhiteBalance(
        @JvmField var initialGains: FloatArray? = null,
        @JvmField var initialMatrix: IntArray? = null,
        @JvmField var currGains: FloatArray? = null,
        @JvmField var currMatrix: IntArray? = null,
        @JvmField var isLocked: Boolean = false,
        @JvmField var isLockedByUs: Boolean = false,
        @JvmField var cameraState: Int = 0,
    ) {
        @JvmField
        var applyWbChanges = false

        @JvmField
        var correctedGains = FloatArray(4)

        /** Nine num/den pairs. */
        @JvmField
        var correctionMatrix = IntArray(18)
    }

    /** The camera's tone-map mode (0: the camera's own). */
    class ToneMapping(@JvmField val mode: Int) {
        object Mode {
            fun toneMappingValue(mode: Int) = mode
        }
    }

    enum class FlashMode { FULL_FLASH, NO_FLASH }

    object EdgeEnhancementMode {
        fun edgeEnhancementModeValue(mode: Int?) = mode ?: 0
    }

    object NoiseReductionMode {
        fun noiseReductionModeValue(mode: Int?) = mode ?: 0
    }
}
