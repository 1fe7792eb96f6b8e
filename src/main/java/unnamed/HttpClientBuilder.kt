package unnamed

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * The legacy Server's OkHttpClient: connect, read and write timeouts of timeoutSeconds, and the
 * interceptor if one is given.
 */
class HttpClientBuilder(timeoutSeconds: Int, interceptor: Interceptor?) {
    @JvmField
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
        .readTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
        .writeTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
        .apply { interceptor?.let { addInterceptor(it) } }
        .build()
}
