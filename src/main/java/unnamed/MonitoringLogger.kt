/*
 * Hands each log call to the LogWriter in a new IO-dispatcher coroutine, so log returns without
 * waiting for the write to finish.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MonitoringLogger(private val logWriter: LogWriter) : LogHandler {

    override fun log(level: LogLevel?, error: ErrorReport?) {
        CoroutineScope(Dispatchers.IO).launch {
            logWriter.write(level, error)
        }
    }

    interface LogWriter {
        suspend fun write(level: LogLevel?, error: ErrorReport?)
    }
}
