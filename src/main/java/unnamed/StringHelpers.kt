package unnamed

import android.content.Context

/** A URL path being built: a StringBuilder starting with [path]. */
object PathBuilder {
    @JvmStatic
    fun start(path: String) = StringBuilder(path)
}

/** Builders started from the first parts of a text, for the rest to be appended. */
object TemplateBuilder {
    @JvmStatic
    fun start(a: String, b: Any?, c: String, d: Any?, e: String) = StringBuilder(a).append(b).append(c).append(d).append(e)
}

object TextBuilder {
    @JvmStatic
    fun start(a: String, b: Int, c: String, d: Int, e: String) = StringBuilder(a).append(b).append(c).append(d).append(e)
}

object Strings2 {
    @JvmStatic
    fun isNotEmpty(text: String?) = !text.isNullOrEmpty()

    @JvmStatic
    fun hasText(text: String?) = !text.isNullOrBlank()
}

/** The application context, for code that has no other. */
object GlobalContext {
    @JvmStatic
    fun get(): Context = globalContext
}
