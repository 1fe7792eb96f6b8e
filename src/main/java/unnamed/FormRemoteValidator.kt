package unnamed

import io.healthy.urine.core.RemoteFormValidationResponse
import org.json.JSONObject

/**
 * Has the server check a form's answers.
 */
interface FormRemoteValidator {
    suspend fun validate(formId: String, version: Int, answers: JSONObject, metadata: JSONObject): Result

    sealed class Result {
        data class Success(val response: RemoteFormValidationResponse) : Result()

        /**
         * No verdict; true when the server could not be reached.
         */
        data class Flag(val value: Boolean) : Result()
    }
}
