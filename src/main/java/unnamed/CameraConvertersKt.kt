package unnamed

import io.healthy.core.camera.CameraConfig

/** Conversions from scan settings to camera values. */
object CameraConvertersKt {
    /** An exposure step in [-1, 1] as the camera's compensation (the config's range is not known here: as is). */
    @JvmStatic
    fun toCameraExposure(config: CameraConfig?, exposure: Float): Float = exposure
}
