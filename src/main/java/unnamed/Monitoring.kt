package unnamed

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * An error worth a report: what went wrong, where, and the facts that go with it.
 */
interface ErrorReport {
    val errorMessage: String
    val contextMessage: String
    val metadata: Map<String, Any?>
}

/**
 * Somewhere error reports go.
 */
interface LogHandler {
    fun log(level: LogLevel?, error: ErrorReport?)
}

/**
 * Where Logger.logError sends reports.
 */
object Monitoring {
    @JvmStatic
    var loggers: List<LogHandler> = emptyList()
}

/**
 * Sends reports to Crashlytics as non-fatal exceptions.
 */
class CrashlyticsTree(private val crashlytics: FirebaseCrashlytics) : LogHandler {
    override fun log(level: LogLevel?, error: ErrorReport?) {
        error ?: return
        crashlytics.log(error.contextMessage)
        crashlytics.recordException(RuntimeException(error.errorMessage))
    }
}
