/*
 * Adapts the callback-style repository method by starting the suspending submit on the caller's
 * continuation. It then maps the identity-verification answer to a DobResult that carries the
 * given date or a DobError.
 */
package io.healthy.dip.dob

import io.healthy.dip.dob.DobRepository.DobError
import io.healthy.dip.dob.DobRepository.DobResult
import io.healthy.urine.core.NetworkService.ApiResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import unnamed.PatientIdentityVerificationRequest
import unnamed.ApiClient
import unnamed.errorType
import unnamed.logResponse

/** Checks the date of birth the user gave against the patient's (patient-identity-verification); a mismatch is WRONG_DOB. */
class DobRepositoryImpl(private val server: ApiClient) : DobRepository {

    /**
     * The coroutine runs directly on the caller's continuation. It returns COROUTINE_SUSPENDED if
     * it suspends, or the DobResult if it finishes at once.
     */
    @Suppress("UNCHECKED_CAST")
    override fun submitDateOfBirth(dobString: String, continuation: Continuation<in DobResult>): Any? =
        suspend { submit(dobString) }.startCoroutineUninterceptedOrReturn(continuation as Continuation<DobResult>)

    private suspend fun submit(dateOfBirth: String): DobResult {
        val result = server.verifyPatientIdentity(PatientIdentityVerificationRequest(dateOfBirth))
        result.logResponse("patientIdentityVerification")
        // A bad-request answer means the date did not match. Network errors are mapped by enum
        // name, so DobError needs a constant with each network error's name.
        return when (result) {
            is ApiResult.Success -> DobResult.Success(dateOfBirth)
            is ApiResult.BadRequest -> DobResult.Failure(DobError.WRONG_DOB)
            is ApiResult.NetworkError -> DobResult.Failure(DobError.valueOf(result.errorType().name))
            is ApiResult.UnexpectedStatus, is ApiResult.ParseError -> DobResult.Failure(DobError.SERVER_ERROR)
            else -> DobResult.Failure(DobError.FATAL_SERVER_ERROR)
        }
    }
}
