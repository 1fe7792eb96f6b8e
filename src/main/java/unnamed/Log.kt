@file:JvmName("LogKt")

package unnamed

/** Logs an error, with its throwable when there is one. */
@JvmOverloads
fun logError(message: String, throwable: Throwable? = null) = Logger.log(LogLevel.ERROR, message, error = throwable)

fun logInfo(message: String) = Logger.log(LogLevel.INFO, message)

fun logDebug(message: String) = Logger.log(LogLevel.DEBUG, message)

fun logFormatted(format: String, vararg args: Any?) = logInfo(if (args.isEmpty()) format else format.format(*args))
