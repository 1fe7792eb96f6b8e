package unnamed

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's preferences: a normal store and a secure one, chosen per call.
 */
class Dependencies(context: Context) {
    private val normal: SharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
    private val secure: SharedPreferences = context.getSharedPreferences("secure_preferences", Context.MODE_PRIVATE)

    private fun store(isSecure: Boolean) = if (isSecure) secure else normal

    var isIdleResetDone: Boolean
        get() = normal.getBoolean("isIdleResetDone", false)
        set(value) = normal.edit().putBoolean("isIdleResetDone", value).apply()

    fun getString(key: String, default: String? = null, isSecure: Boolean = false): String? =
        store(isSecure).getString(key, default)

    fun getInt(key: String, default: Int, isSecure: Boolean = false): Int = store(isSecure).getInt(key, default)

    fun getLong(key: String, default: Long, isSecure: Boolean = false): Long = store(isSecure).getLong(key, default)

    fun getBoolean(key: String, default: Boolean, isSecure: Boolean = false): Boolean? =
        store(isSecure).getBoolean(key, default)

    fun containsKey(key: String, isSecure: Boolean): Boolean = store(isSecure).contains(key)

    fun clearKey(key: String, isSecure: Boolean = false) = store(isSecure).edit().remove(key).apply()

    fun put(key: String, value: Boolean, isSecure: Boolean = false) = store(isSecure).edit().putBoolean(key, value).apply()

    fun putInt(key: String, value: Int, isSecure: Boolean = false) = store(isSecure).edit().putInt(key, value).apply()

    fun putLong(key: String, value: Long) = normal.edit().putLong(key, value).apply()

    /** Whether the exam ran out of time and the user has not been told yet. */
    fun hasTimedOut() = normal.getBoolean("timedOut", false)

    fun setTimedOut(value: Boolean) = put("timedOut", value)

    /** The exam started when the stick was dipped. */
    fun isStarted() = getLong("dipTime", 0) > 0

    fun putString(key: String, value: String?, isSecure: Boolean = false) =
        store(isSecure).edit().putString(key, value).apply()

    /**
     * Removes every key of one store.
     */
    fun clear(isSecure: Boolean) = store(isSecure).edit().clear().apply()

    /**
     * The backend environment setting kept under "Environment"; empty when none was chosen.
     */
    val environment: String
        get() = getString("Environment") ?: ""
}

/**
 * A cooldown runs until the time kept under "cooldownUntil"; while it runs, the app isn't reset for idleness.
 */
val Dependencies.isTimerActive: Boolean
    get() = getLong("cooldownUntil", 0) > System.currentTimeMillis()
