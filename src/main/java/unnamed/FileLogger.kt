/*
 * Appends timestamped entries to a log file, one entry per call, under a lock on the logger
 * instance. Each entry holds the formatted local time and the text. It may add the object's simple
 * class name and its parameters, formatted against a lowercase name whitelist that is read lazily
 * from a raw JSON array resource. It may also add the error's stack trace. Any exception during
 * writing is caught and reported to Android's log, so logging never throws to the caller.
 */
package unnamed

import android.content.Context
import android.util.Log
import java.io.BufferedWriter
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import io.healthy.dip.R
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray

class FileLogger(private val context: Context) : Logger {
    /**
     * Each JSON element is turned into a string, stripped of quotes and lowercased, so an entry
     * "UserId" becomes userid. The resource is read on the first call that passes an object.
     */
    private val whitelist: HashSet<String> by lazy {
        hashSetOf(
            *Json.decodeFromString<JsonArray>(context.resources.openRawResource(R.raw.whitelist)
                .bufferedReader()
                .readText()
            )
                .map { it.toString().replace("\"", "").lowercase() }
                .toTypedArray()
        )
    }

    /**
     * The device's default time zone is set explicitly. SimpleDateFormat holds mutable state, and
     * this instance is only used inside the synchronized block in log.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).apply {
        timeZone = Calendar.getInstance().timeZone
    }

    private val logFile by lazy {
        LogFileProvider.logFile(context)
    }

    override fun log(level: LogLevel, text: String, obj: Any?, error: Throwable?) {
        // Locking the instance keeps concurrent entries from interleaving in the file and
        // serializes use of dateFormat.
        synchronized(this) {
            try {
                val now = dateFormat.format(Date())

                // The file is opened in append mode for each entry, and closed even when a step throws.
                BufferedWriter(FileWriter(logFile, true)).use { writer ->
                    writer.append(now).append(" ").append(text)
                    if (obj != null) {
                        writer.newLine()
                        val allowedNames = whitelist
                        // Anonymous and local objects have no simple name. The exception thrown
                        // then is caught by the handler below, so the whole entry is dropped, not
                        // just the object part.
                        val className = obj::class.simpleName
                            ?: throw IllegalStateException("formatParamsToLogsFormat - error reading class name")
                        writer.append(className + " " + formatParamsToLogsFormat(className, obj, Any::class, allowedNames))
                    }
                    if (error != null) {
                        writer.newLine()
                        writer.append(Log.getStackTraceString(error))
                    }
                    writer.newLine()
                }
            } catch (e: Exception) {
                Log.e(LogFileProvider.TAG, "Error writing to log file", e)
            }
        }
    }
}
