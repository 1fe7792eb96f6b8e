package unnamed

/** Scan log lines at their levels. */
object AppLogger {
    fun info(text: String) = Logger.log(LogLevel.INFO, text)

    fun debug(text: String) = Logger.log(LogLevel.DEBUG, text)

    fun trace(text: String) = Logger.log(LogLevel.DEBUG, text)
}

/** A frame the scan gave up on: its last result code and whether it was valid. */
class InvalidFrameLog(val code: Int, val valid: Boolean)

/** Writes scan events to the log. */
object EventLogger {
    fun log(level: LogLevel, entry: InvalidFrameLog) = Logger.log(level, "Invalid frame: code ${entry.code}, valid ${entry.valid}")
}

object PreferenceUtils {
    fun save(preferences: Dependencies, key: String, value: String?) = preferences.putString(key, value)
}
