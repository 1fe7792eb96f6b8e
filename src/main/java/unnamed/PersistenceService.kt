package unnamed

import android.content.Context

/**
 * Key-value storage of the app's persisted state, kept in its own preferences file.
 */
class PersistenceService(context: Context) {
    val storage = Storage(context)

    class Storage(context: Context) {
        private val preferences = context.getSharedPreferences("persistence", Context.MODE_PRIVATE)

        fun get(key: String): String? = preferences.getString(key, null)

        fun put(key: String, value: String) {
            preferences.edit().putString(key, value).apply()
        }
    }
}
