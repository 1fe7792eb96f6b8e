/*
 * Serializable reply whose only field is a session nonce string.
 */
package io.healthy.urine.core

import kotlinx.serialization.Serializable

@Serializable
data class PinCodeValidationResponse(
    val sessionNonce: String,
)
