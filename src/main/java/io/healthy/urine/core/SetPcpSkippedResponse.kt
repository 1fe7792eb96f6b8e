package io.healthy.urine.core

import kotlinx.serialization.Serializable

/**
 * Answer of POST skippedPcp; no field is read.
 */
@Serializable
class SetPcpSkippedResponse
