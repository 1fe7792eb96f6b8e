/*
 * Forwards each non-null report to ApiClient.sendLog. A null level is sent as "error", the
 * category is the report's class name, and the context message joins the metadata under "context".
 */
package unnamed

/**
 * Sends reports to the backend's log endpoint.
 */
class ServerSink(private val server: ApiClient) : MonitoringLogger.LogWriter {
    override suspend fun write(level: LogLevel?, error: ErrorReport?) {
        error ?: return
        server.sendLog(
            DataDogLogRequest(
                level = (level ?: LogLevel.ERROR).name.lowercase(),
                message = error.errorMessage,
                metadata = error.metadata + ("context" to error.contextMessage),
                category = error.javaClass.simpleName,
            )
        )
    }
}
