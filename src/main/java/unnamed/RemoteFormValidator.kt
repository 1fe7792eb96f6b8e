/*
 * Sends a form's answers and metadata for remote validation through the API client, retrying the
 * request, and turns the network result into a validator result. Every outcome is logged under the
 * same tag before it is mapped.
 */
package unnamed

import io.healthy.urine.core.NetworkService
import io.healthy.urine.core.RemoteFormValidationResponse
import org.json.JSONObject

class FormRemoteValidatorImpl(
    private val apiClient: ApiClient
) : FormRemoteValidator {

    override suspend fun validate(
        formId: String, version: Int, answers: JSONObject, metadata: JSONObject
    ): FormRemoteValidator.Result {

        // withRetry applies this backoff policy to the request: 4 attempts, starting at a 2000 ms
        // delay, capped at 8000 ms, with a factor of 2.
        val response = apiClient.withRetry(
            attempts = 4,
            initialDelayMillis = 2_000,
            maxDelayMillis = 8_000,
            factor = 2.0
        ) {
            apiClient.answerRemoteValidation(
                RemoteFormValidationRequest(formId, version, answers, metadata))
        }

        return when (response) {
            is NetworkService.ApiResult.Success -> {
                response.logResponse("startRemoteValidation")
                // The value is cast, so a success whose value is not a
                // RemoteFormValidationResponse throws ClassCastException.
                val validation = response.value as RemoteFormValidationResponse
                FormRemoteValidator.Result.Success(validation)
            }

            is NetworkService.ApiResult.NetworkError -> {
                response.logResponse("startRemoteValidation")
                // Only a network error maps to Flag(true). Every other non-success result falls to
                // Flag(false).
                FormRemoteValidator.Result.Flag(true)
            }

            else -> {
                response.logResponse("startRemoteValidation")
                FormRemoteValidator.Result.Flag(false)
            }
        }
    }

}
