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

    /** Writes the JSON as [name] (".json" added when it has no extension) and returns its path, or "" when it can't. */
    fun saveJson(json: JSONObject, folder: String, name: String): String = try {
        write(json, folder, jsonName(name))
        file(folder, jsonName(name)).absolutePath
    } catch (e: Exception) {
        Logger.log(LogLevel.WARN, "Can't write $folder/$name", error = e)
        ""
    }

    fun readJson(folder: String, name: String): Any? = read(folder, jsonName(name))

    /** The path of the trace file, or null when there is none. */
    fun readTrace(folder: String, name: String): String? = file(folder, jsonName(name)).takeIf { it.exists() }?.absolutePath

    private fun jsonName(name: String) = if ('.' in name) name else "$name.json"
}
