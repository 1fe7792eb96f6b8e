package unnamed

import android.os.SystemClock
import android.view.View

/** A click listener that ignores clicks coming sooner than [delay] ms after the last one it let through. */
class SafeClickListener(
    private val timer: SafeClickTimer,
    private val delay: Long,
    private val onSafeClick: () -> Unit
) : View.OnClickListener {
    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (timer.lastClickTime != 0L && now - timer.lastClickTime < delay) return
        timer.lastClickTime = now
        onSafeClick()
    }
}
