package unnamed

import android.content.Context
import java.io.File
import org.json.JSONObject
import org.json.JSONTokener

/**
 * JSON files under the app's files folder, by folder and file name ("" is the root).
 */
class ExamFolderStore(context: Context) {
    val rootDirectory: File = context.filesDir

    private fun file(folder: String, filename: String) = File(File(rootDirectory, folder), filename)

    /**
     * The file's JSON value (object or array), or null when it is missing or unreadable.
     */
    fun read(folder: String = "", filename: String): Any? = try {
        file(folder, filename).takeIf { it.exists() }?.let { JSONTokener(it.readText()).nextValue() }
    } catch (e: Exception) {
        Logger.log(LogLevel.WARN, "Can't read $folder/$filename", error = e)
        null
    }

    fun fileExists(folder: String = "", filename: String): Boolean = file(folder, filename).exists()

    fun deleteFile(folder: String = "", filename: String) {
        file(folder, filename).delete()
    }

    /**
     * Deletes the folder and everything in it.
     */
    fun deleteFolder(folder: String) {
        File(rootDirectory, folder).deleteRecursively()
    }

    fun write(json: JSONObject, folder: String = "", filename: String) {
        val target = file(folder, filename)
        target.parentFile?.mkdirs()
        target.writeText(json.toString())
    }
}
