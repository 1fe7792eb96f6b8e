package io.healthy.dip.config

import kotlinx.serialization.Serializable

/**
 * The server's alert for a blocked flow, kept in the pre-scan state as it came.
 */
@Serializable
class CustomBlockFlowAlertParams
