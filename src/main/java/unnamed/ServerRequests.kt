/*
 * Value holders with no logic of their own: each carries one call's fields. Every one but
 * UploadLogRequest is a data class, so it compares, hashes and prints by its properties.
 */
package unnamed

import org.json.JSONObject

// The arguments of ApiClient's endpoints; ApiClient builds each request body from them.

data class GetQuestionnairesRequest(val id: String?)

data class AddMeasurementRequest(val systole: Int, val diastole: Int, val pulse: Int)

/**
 * Only level and message must be given. ServerSink fills all four fields and sends the level in
 * lowercase.
 */
data class DataDogLogRequest(
    val level: String,
    val message: String,
    val metadata: Any? = null,
    val category: String? = null,
)

/**
 * Carries the same two fields as GetSessionTokenRequest.
 */
data class CreatePatientRequest(val sessionNonce: String, val phoneNumber: String)

/**
 * This is a plain class, so two uploads are equal only when they are the same object, and the
 * ByteArray content is never compared.
 */
class UploadLogRequest(val fileName: String, val content: ByteArray, val date: String)

data class GetPcpQuestionnaireRequest(val id: String?)

data class GetSessionTokenRequest(val sessionNonce: String, val phoneNumber: String)

data class InitRequest(
    val params: Map<String, Any?>,
    val partner: String,
    val orderId: String?,
    val status: String?,
    val externalPartnerId: String?,
    val expiration: Any?,
)

data class PatientIdentityVerificationRequest(val dateOfBirth: String)

data class PinCodeValidationRequest(val phoneNumber: String, val code: String)

data class RemoteFormValidationRequest(
    val questionnaireId: String,
    val questionnaireVersion: Int,
    val answer: JSONObject?,
    val params: JSONObject?,
)

data class SendVerificationCodeRequest(val phoneNumber: String)

data class SetPcpAnswersRequest(val id: String?, val answers: AnswersData)

data class SetPcpSkippedRequest(val id: String?)

data class SetQuestionnaireAnswersRequest(val id: String?, val symptoms: AnswersData, val eligibility: AnswersData)

data class UpdateOrderStatusRequest(val orderId: String, val status: String)
