package io.healthy.urine.core

import kotlinx.serialization.Serializable

/**
 * Response without any fields.
 */
@Serializable
class PatientIdentityVerificationResponse {
}
