package io.healthy.dip.authentication

import io.healthy.urine.model.Model
import unnamed.CreatePatientRequest
import unnamed.GetSessionTokenRequest
import unnamed.PinCodeValidationRequest
import unnamed.Server2

/** The sign-in calls of the PIN screen: code check, then session token or a new patient with the session nonce. */
class PincodeRepository(private val server: Server2, private val model: Model) {

    private val sessionNonce: String get() = model.state.authState.sessionNonce ?: ""

    suspend fun validateCode(phoneNumber: String, code: String) =
        server.validatePinCode(PinCodeValidationRequest(phoneNumber, code))

    suspend fun getSessionToken(phoneNumber: String, @Suppress("UNUSED_PARAMETER") code: String) =
        server.requestSessionToken(GetSessionTokenRequest(sessionNonce, phoneNumber))

    suspend fun createUser(phoneNumber: String, @Suppress("UNUSED_PARAMETER") code: String) =
        server.createPatient(CreatePatientRequest(sessionNonce, phoneNumber))
}
