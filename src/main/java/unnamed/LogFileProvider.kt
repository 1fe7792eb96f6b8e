package unnamed

import android.content.Context
import java.io.File
import kotlin.reflect.KClass
import kotlin.reflect.full.memberProperties

/**
 * Where the app's log file is kept.
 */
object LogFileProvider {
    const val TAG = "LogFile"

    @JvmStatic
    fun logFile(context: Context): File = File(context.filesDir, "app.log")
}

/**
 * The object's properties whose names are in [allowed] (lowercased), as "name=value" pairs; the others are left out.
 */
fun formatParamsToLogsFormat(className: String, obj: Any, type: KClass<Any>, allowed: HashSet<String>): String =
    obj::class.memberProperties
        .filter { it.name.lowercase() in allowed }
        .joinToString(", ", "{", "}") { property ->
            "${property.name}=${runCatching { property.getter.call(obj) }.getOrNull()}"
        }
