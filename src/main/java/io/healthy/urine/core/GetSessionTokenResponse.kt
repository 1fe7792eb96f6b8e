package io.healthy.urine.core

import kotlinx.serialization.Serializable

/**
 * Answer of GET session-token: the signed-in patient's token and id.
 */
@Serializable
data class GetSessionTokenResponse(
    val sessionToken: String,
    val patientId: String,
)
