package unnamed

import android.util.Log

enum class LogLevel { DEBUG, INFO, WARN, ERROR }

/**
 * A log target; the companion sends each entry to logcat and to every target in [trees].
 */
interface Logger {
    fun log(level: LogLevel, text: String, obj: Any?, error: Throwable?)

    companion object {
        @JvmField
        val trees: MutableList<Logger> = mutableListOf()

        fun log(level: LogLevel, text: String, obj: Any? = null, error: Throwable? = null) {
            Log.println(
                when (level) {
                    LogLevel.DEBUG -> Log.DEBUG
                    LogLevel.INFO -> Log.INFO
                    LogLevel.WARN -> Log.WARN
                    LogLevel.ERROR -> Log.ERROR
                }, tag, text
            )
            trees.toList().forEach { it.log(level, text, obj, error) }
        }

        @JvmStatic
        fun logError(report: ErrorReport) {
            log(LogLevel.ERROR, report.errorMessage, report.metadata)
            Monitoring.loggers.forEach { it.log(LogLevel.ERROR, report) }
        }

        /**
         * Logs a report at the given level and hands it to the monitoring loggers.
         */
        @JvmStatic
        fun log(level: LogLevel, report: ErrorReport) {
            log(level, report.errorMessage, report.metadata)
            Monitoring.loggers.forEach { it.log(level, report) }
        }

        @JvmStatic
        fun d(text: String) = log(LogLevel.DEBUG, text)

        @JvmStatic
        fun i(text: String) = log(LogLevel.INFO, text)
    }
}

/**
 * The logcat tag; kept beside the companion, whose Java-visible fields must all be constants.
 */
var Logger.Companion.tag: String
    get() = logTag
    set(value) {
        logTag = value
    }

private var logTag = "Logger"
