package unnamed

import android.content.Context

/**
 * The application context, set first thing when the app starts.
 */
lateinit var globalContext: Context

fun appContext(): Context = globalContext
