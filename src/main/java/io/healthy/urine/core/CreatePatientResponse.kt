package io.healthy.urine.core

import kotlinx.serialization.Serializable

/**
 * Answer of POST create-patient: the new patient's token and id.
 */
@Serializable
data class CreatePatientResponse(
    val accessToken: String,
    val patientId: String,
)
