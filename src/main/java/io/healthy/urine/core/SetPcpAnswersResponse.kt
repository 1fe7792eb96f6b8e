package io.healthy.urine.core

import kotlinx.serialization.Serializable

/**
 * Answer of POST pcp-answers; no field is read.
 */
@Serializable
class SetPcpAnswersResponse
