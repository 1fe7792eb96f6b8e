package io.healthy.urine.core

import kotlinx.serialization.Serializable

/**
 * Answer of POST datalog; no field is read.
 */
@Serializable
class DataDogLogResponse
