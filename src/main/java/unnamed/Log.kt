@file:JvmName("LogKt")

package unnamed

/** Logs an error, with its throwable when there is one. */
@JvmOverloads
fun logError(message: String, throwable: Throwable? = null) = Logger.log(LogLevel.ERROR, message, error = throwable)
