package unnamed

import io.healthy.urine.core.NetworkService
import io.healthy.urine.core.RemoteFormValidationResponse
import org.json.JSONObject

class FormRemoteValidatorImpl(
    private val apiClient: Server2
) : FormRemoteValidator {

    override suspend fun validate(
        formId: String, version: Int, answers: JSONObject, metadata: JSONObject
    ): FormRemoteValidator.Result {

        val response = apiClient.withRetry(
            maxRetries = 4,
            initialDelayMillis = 2_000,
            maxDelayMillis = 8_000,
            factor = 2.0
        ) {
            apiClient.answerRemoteValidation(
                RemoteValidationRequest(formId, version, answers, metadata))
        }

        // Only network errors and timeouts map to Flag(true). Every other non-success result maps
        // to Flag(false).
        return when (response) {
            is NetworkService.Result.Success -> {
                logResponse(response, "startRemoteValidation")
                // Throws ClassCastException if a success carries any other data type.
                val validation = response.data as RemoteFormValidationResponse
                FormRemoteValidator.Result.Success(validation)
            }

            is NetworkService.Result.NetworkError,
            is NetworkService.Result.Timeout -> {
                logResponse(response, "startRemoteValidation")
                FormRemoteValidator.Result.Flag(true)
            }

            else -> {
                logResponse(response, "startRemoteValidation")
                FormRemoteValidator.Result.Flag(false)
            }
        }
    }

}
