/*
 * Static file-stream helpers callable from Java.
 */
package unnamed

import android.content.Context
import java.io.File
import java.io.InputStream

object FileUtils {
    @JvmStatic
    fun open(context: Context, file: File): InputStream = file.inputStream()

    /**
     * Reads everything, then closes the stream, even on failure.
     */
    @JvmStatic
    fun readBytes(input: InputStream): ByteArray? = input.use { it.readBytes() }
}
