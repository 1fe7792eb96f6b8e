/*
 * Session state in which only isSoundOn is serialized; the nonce and phone number come back null
 * when decoded.
 */
package io.healthy.urine.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class AuthState(
    var isSoundOn: Boolean? = true,
    @Transient var sessionNonce: String? = null,
    @Transient var phoneNumber: String? = null
)
