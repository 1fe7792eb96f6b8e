/*
 * Holds serializable settings for showing results; every field has a default, so decoding input
 * that omits a field still succeeds.
 */
package io.healthy.urine.model

import kotlinx.serialization.Serializable

/**
 * Every field is a var, so a decoded instance can be changed in place.
 */
@Serializable
data class ResultsState(
    var symptomsExpirationHours: Int = 6,
    var resultPortalMoreInfoUrl: String? = null,
    var showAcrResultOnly: Boolean = true,
    var isScaleNumerical: Boolean = false,
    var useUkMeasurements: Boolean = false,
    var storeLocatorUrl: String = "",
    var hasDoctorNotes: Boolean = false,
    var doctorsNoteLetterContent: String = "",
)
