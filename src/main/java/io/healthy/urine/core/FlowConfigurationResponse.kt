package io.healthy.urine.core

import kotlinx.serialization.Serializable

/**
 * Answer of GET flow-configuration: the camera settings the scan applies.
 */
@Serializable
data class FlowConfigurationResponse(
    val manualWhiteBalanceEnabled: Boolean = false,
    val manualExposureEnabled: Boolean = false,
    val customToneMappingEnabled: Boolean = false,
)
