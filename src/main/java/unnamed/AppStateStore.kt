package unnamed

import android.os.Handler
import android.os.Looper

/** The analysis screen's timer: runs its callback once the time is up, unless cancelled first. */
class AppStateStore {
    private val handler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null

    fun start(millis: Long, callback: Runnable) {
        cancel()
        pending = callback
        handler.postDelayed(callback, millis)
    }

    fun cancel() {
        pending?.let(handler::removeCallbacks)
        pending = null
    }
}
