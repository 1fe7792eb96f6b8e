package unnamed

/**
 * An error worth reporting; fatal ones are logged at ERROR, the others at WARN.
 */
data class ErrorEvent(val message: String, val isFatal: Boolean = false)

/**
 * The store's log: dispatched actions and errors, through [Logger].
 */
object StoreLog {
    fun log(message: String, action: Action? = null) = Logger.log(LogLevel.DEBUG, message, action)

    fun report(event: ErrorEvent) =
        Logger.log(if (event.isFatal) LogLevel.ERROR else LogLevel.WARN, event.message)
}

fun log(message: String, data: Any? = null) = Logger.log(LogLevel.DEBUG, message, data)
