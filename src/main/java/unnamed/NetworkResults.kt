package unnamed

import android.content.Context
import android.net.ConnectivityManager
import io.healthy.urine.core.NetworkService.ApiResult

/**
 * Kinds of network failure; the order matters to callers that map them by ordinal.
 */
enum class NetworkErrorType { NO_NETWORK_CONNECTION, UNKNOWN_NETWORK_ERROR }

/**
 * A failed request is put down to a missing connection when the device has no active network.
 */
fun ApiResult.NetworkError.errorType(): NetworkErrorType {
    val connectivity = appContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    return if (connectivity?.activeNetworkInfo?.isConnected == true) {
        NetworkErrorType.UNKNOWN_NETWORK_ERROR
    } else {
        NetworkErrorType.NO_NETWORK_CONNECTION
    }
}

/**
 * Logs the call's outcome under the caller's tag: the kind of a success, the whole of a failure.
 */
fun ApiResult<*>.logResponse(tag: String) {
    if (this is ApiResult.Success) {
        Logger.log(LogLevel.DEBUG, "$tag: success")
    } else {
        Logger.log(LogLevel.WARN, "$tag: $this")
    }
}
