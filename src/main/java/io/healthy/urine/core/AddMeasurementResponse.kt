package io.healthy.urine.core

import kotlinx.serialization.Serializable

/**
 * Answer of POST addMeasurement; no field is read.
 */
@Serializable
class AddMeasurementResponse
