package unnamed

import android.os.Binder
import android.os.Handler
import android.os.Looper

/** The exam service's binder; its handler runs the service's notices on the main thread. */
open class Worker : Binder() {
    @JvmField
    val handler = Handler(Looper.getMainLooper())
}
