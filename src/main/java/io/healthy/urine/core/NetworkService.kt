package io.healthy.urine.core

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Runs ApiClient's okhttp calls; holds the error body and the result shape its endpoints return.
 */
class NetworkService(
    val requestConfig: RequestConfig,
    val client: OkHttpClient = OkHttpClient(),
) {
    /**
     * What every request carries besides its own data: the device id sent as x-healthy-device.
     */
    class RequestConfig(val deviceUdid: Lazy<String>)

    /**
     * Runs the call on the IO dispatcher within the ClientRequest's timeout; the status code and
     * the body, read in full.
     */
    suspend fun execute(call: Call): Pair<Int, ResponseBody?> = withContext(Dispatchers.IO) {
        call.request().tag(ClientRequest::class.java)?.let {
            call.timeout().timeout(it.timeoutMillis, TimeUnit.MILLISECONDS)
        }
        call.execute().use { response ->
            response.code to response.body?.let { it.bytes().toResponseBody(it.contentType()) }
        }
    }

    @Serializable
    data class ErrorResponse(val message: String = "")

    sealed class ApiResult<out T> {
        data class Success<out T>(val value: T) : ApiResult<T>()
        data class BadRequest(val error: ErrorResponse) : ApiResult<Nothing>()
        data class Unauthorized(val error: ErrorResponse) : ApiResult<Nothing>()
        data class Forbidden(val error: ErrorResponse) : ApiResult<Nothing>()
        data class NotFound(val error: ErrorResponse) : ApiResult<Nothing>()
        data class Conflict(val error: ErrorResponse) : ApiResult<Nothing>()
        data class PreconditionFailed(val error: ErrorResponse) : ApiResult<Nothing>()
        data class SessionExpired(val error: ErrorResponse) : ApiResult<Nothing>()
        data class ClientError(val body: String) : ApiResult<Nothing>()
        object UnexpectedStatus : ApiResult<Nothing>()
        data class NetworkError(val error: ErrorResponse) : ApiResult<Nothing>()
        data class ParseError(val exception: Throwable) : ApiResult<Nothing>()
    }
}
