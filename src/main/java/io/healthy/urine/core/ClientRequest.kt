package io.healthy.urine.core

import okhttp3.HttpUrl

/**
 * One request as ApiClient describes it: a JSON map body, or raw bytes when rawBody is given.
 */
class ClientRequest(
    val method: Method,
    val url: HttpUrl,
    val body: Map<String, Any?>,
    val rawBody: ByteArray?,
    val sessionToken: String?,
    val timeoutMillis: Long,
) {
    enum class Method { GET, POST }
}
