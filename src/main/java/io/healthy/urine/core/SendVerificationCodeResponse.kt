package io.healthy.urine.core

import kotlinx.serialization.Serializable

/**
 * Answer of POST send-verification-code; no field is read.
 */
@Serializable
class SendVerificationCodeResponse
