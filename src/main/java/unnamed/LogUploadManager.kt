/*
 * Compresses the app's log file with gzip and uploads it through the API client, named by the
 * client's global id and a UTC timestamp. The calling thread only gathers the file, dates and id.
 * Compression, reading back and upload run in a GlobalScope coroutine, so uploadLogFile returns
 * before any of it finishes. If compression throws, the failure is logged and nothing is sent.
 */
package unnamed

import android.content.Context
import io.healthy.urine.model.Model
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Date
import java.util.zip.GZIPOutputStream

class LogUploadManager(private val server: ApiClient, private val model: Model) {

    fun uploadLogFile(context: Context) {
        val logFile = LogFileProvider.logFile(context)

        val logDate = Date(System.currentTimeMillis())
        // The day string goes into the request itself, while the full timestamp below only names
        // the uploaded file.
        val logDateString = utcDateFormat(context, "yyyy-MM-dd").format(logDate)
        val logFileDate = Date(System.currentTimeMillis())
        val logFileDateString = utcDateFormat(context, "yyyy-MM-dd'T'HH:mm:ss").format(logFileDate)

        val globalId = model.state.clientState.globalId

        GlobalScope.launch {
            // Compress the log file next to the original; null if that fails
            val gzipFile = try {
                val parent = logFile.parent
                // Only the last extension is replaced, so "app.log" becomes "app.gzip", and a name
                // without a dot gets ".gzip" appended.
                val fileName = logFile.name.substringBeforeLast(".", logFile.name) + ".gzip"
                val gzipFile = File(parent, fileName)

                // The whole log is read into memory before it is written.
                FileInputStream(logFile).use { input ->
                    FileOutputStream(gzipFile).use { fileOutput ->
                        GZIPOutputStream(fileOutput).use { output ->
                            output.write(input.readBytes())
                        }
                    }
                }

                gzipFile.absolutePath
            } catch (e: Exception) {
                Logger.d("error creating gzip file")
                null
            }

            if (gzipFile != null) {
                val gzipFileName = "$globalId-$logFileDateString.gzip"
                val gzipBytes = File(gzipFile).readBytes()

                server.uploadLog(
                    UploadLogRequest(
                        fileName = gzipFileName,
                        gzipBytes,
                        logDateString
                    )
                )
            }
        }

    }

}
