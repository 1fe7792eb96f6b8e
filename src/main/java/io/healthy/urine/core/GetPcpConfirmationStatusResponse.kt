package io.healthy.urine.core

import kotlinx.serialization.Serializable

/**
 * Answer of GET getPcpConfirmationStatus: a PcpState name, in any case.
 */
@Serializable
data class GetPcpConfirmationStatusResponse(
    val status: String,
)
