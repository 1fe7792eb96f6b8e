package unnamed

import io.healthy.urine.core.ClientRequest
import io.healthy.urine.core.NetworkService
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject

// ApiClient's helpers between its ClientRequests and okhttp3.

/**
 * The okhttp3 request: method, URL, body (raw bytes, else the map as JSON; none for GET) and the
 * headers Server.java sends too. The request is tagged with [request] for its timeout.
 */
fun toOkHttpRequest(request: ClientRequest, config: NetworkService.RequestConfig): Request {
    val body = when {
        request.rawBody != null -> request.rawBody.toRequestBody("application/octet-stream".toMediaType())
        request.method == ClientRequest.Method.GET -> null
        else -> JSONObject(request.body).toString().toRequestBody("application/json; charset=utf-8".toMediaType())
    }
    val builder = Request.Builder()
        .url(request.url)
        .method(request.method.name, body)
        .header("Accept", "application/json")
        .header("x-healthy-device", config.deviceUdid.value)
        .tag(ClientRequest::class.java, request)
    request.sessionToken?.let { builder.header("Authorization", it) }
    return builder.build()
}

fun bodyString(body: ResponseBody?): String = body?.string() ?: ""

fun errorMessageOf(e: Exception): String = e.message ?: e.toString()

@Suppress("UNCHECKED_CAST")
fun withoutNullValues(map: Map<String, Any?>): Map<String, Any> = map.filterValues { it != null } as Map<String, Any>
