/*
 * Holds ten mutable on/off settings, each with a default, which callers can change in place and
 * encode or decode as one object.
 */
package io.healthy.urine.model

import kotlinx.serialization.Serializable

/**
 * When decoding, any key missing from the input takes its default here, so partial input still
 * gives a complete state.
 */
@Serializable
data class ScanFlowState(
    var isSoundOn: Boolean = true,
    var withDemoSkip: Boolean = false,
    var withPcpFlow: Boolean = false,
    var pcpFlowMandatory: Boolean = false,
    var isOnlineDoctorActive: Boolean = true,
    var shouldSendPng: Boolean = false,
    var showInAppReview: Boolean = false,
    var manualWhiteBalanceEnabled: Boolean = false,
    var manualExposureEnabled: Boolean = false,
    var customToneMappingEnabled: Boolean = false,
)
