/*
 * Wraps the sign-in server calls. sendVerificationCode turns the server's answer into Success or a
 * typed Failure, while the code check, session-token and patient-creation calls return the
 * server's raw result. The last two read the session nonce from the shared model's auth state at
 * call time, so it must be stored there before they run.
 */
package io.healthy.dip.authentication

import io.healthy.urine.core.NetworkService.ApiResult
import io.healthy.urine.model.Model
import unnamed.CreatePatientRequest
import unnamed.GetSessionTokenRequest
import unnamed.PinCodeValidationRequest
import unnamed.SendVerificationCodeRequest
import unnamed.ApiClient
import unnamed.errorType
import unnamed.logResponse

/**
 * The sign-in calls: the phone number gets a code by SMS; then the PIN screen's code check, then session token or
 * a new patient with the session nonce.
 */
class PincodeRepository(private val server: ApiClient, private val model: Model) {

    sealed class Result {
        object Success : Result()

        class Failure(@JvmField val error: ErrorType) : Result()
    }

    enum class ErrorType { NO_NETWORK_CONNECTION, UNKNOWN_NETWORK_ERROR, SERVER_ERROR, FATAL_SERVER_ERROR }

    suspend fun sendVerificationCode(phoneNumber: String): Result {
        val result = server.sendVerificationCode(SendVerificationCodeRequest(phoneNumber))
        result.logResponse("sendVerificationCode")
        // Network errors are mapped by ordinal, so ErrorType must keep the same order as the
        // network error type. An unexpected status or a parse failure becomes SERVER_ERROR, and
        // any other result becomes FATAL_SERVER_ERROR.
        return when (result) {
            is ApiResult.Success -> Result.Success
            is ApiResult.NetworkError -> Result.Failure(ErrorType.values()[result.errorType().ordinal])
            is ApiResult.UnexpectedStatus, is ApiResult.ParseError -> Result.Failure(ErrorType.SERVER_ERROR)
            else -> Result.Failure(ErrorType.FATAL_SERVER_ERROR)
        }
    }

    /**
     * A missing nonce is replaced with an empty string instead of failing the call.
     */
    private val sessionNonce: String get() = model.state.authState.sessionNonce ?: ""

    suspend fun validateCode(phoneNumber: String, code: String) =
        server.validatePinCode(PinCodeValidationRequest(phoneNumber, code))

    suspend fun getSessionToken(phoneNumber: String, @Suppress("UNUSED_PARAMETER") code: String) =
        server.requestSessionToken(GetSessionTokenRequest(sessionNonce, phoneNumber))

    suspend fun createUser(phoneNumber: String, @Suppress("UNUSED_PARAMETER") code: String) =
        server.createPatient(CreatePatientRequest(sessionNonce, phoneNumber))
}
