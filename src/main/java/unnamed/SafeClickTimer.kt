package unnamed

/** The time of the last click a safe click listener let through. */
class SafeClickTimer {
    var lastClickTime = 0L
}
