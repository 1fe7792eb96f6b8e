package io.healthy.dip.instruction

import unnamed.Session

/** What the instructions screen shows: the chat, whether this is a screening, and the camera permission state. */
class InstructionsState(val isScreening: Boolean, val session: Session?, val permissionStatus: PermissionStatus?) {
    /** Why the camera is not granted yet: the system prompt can be shown again, or only the app settings can grant it. */
    enum class PermissionStatus { REQUEST_UPDATE, CHANGE_SETTINGS }
}
