/*
 * Joins a path onto one cached base URL, and every URL method here does the same plain
 * concatenation. The base is read at construction and again in the activityCallbacks'
 * onActivityCreated. A changed Environment setting therefore reaches these URLs only after the
 * next activity is created, and only once the callbacks are registered with the Application.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import io.healthy.dip.R

/**
 * The backend's URLs: base + path, the base being the "Environment" setting, else the backend_url string.
 */
class CacheStore(private val context: Context) {

    private var baseUrl: String = readBaseUrl()

    private fun readBaseUrl(): String =
        Dependencies(context).environment.ifEmpty { context.getString(R.string.backend_url) }

    /**
     * No separator is added: base "B/" with path "v1/x" gives "B/v1/x", while base "B" with the
     * same path gives "Bv1/x".
     */
    fun apiUrl(path: String): String = baseUrl + path

    fun authUrl(path: String): String = baseUrl + path

    fun verificationUrl(path: String): String = baseUrl + path

    fun loggingUrl(path: String): String = baseUrl + path

    fun resolveUrl(path: String): String = baseUrl + path

    fun getUrl(path: String): String = resolveUrl(path)

    /**
     * Re-reads the base URL setting when an activity is created.
     */
    val activityCallbacks: Application.ActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            baseUrl = readBaseUrl()
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
