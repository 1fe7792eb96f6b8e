package unnamed

import android.content.Context
import java.util.Locale

/** The locale the device is set to. */
object LocaleUtils {
    @JvmStatic
    fun getSystemLocale(context: Context): Locale = context.resources.configuration.locales[0]
}
