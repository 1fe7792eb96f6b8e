package io.healthy.core.camera

/** The camera's current white balance and tone mapping during a scan. */
class CameraConfig(var wb: WhiteBalance = WhiteBalance(false), var toneMapping: String? = null) {
    class WhiteBalance(val lock: Boolean)
}
