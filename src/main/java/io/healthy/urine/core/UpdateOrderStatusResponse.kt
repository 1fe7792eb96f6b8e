package io.healthy.urine.core

import kotlinx.serialization.Serializable

/**
 * Answer of POST updateOrderStatus; no field is read.
 */
@Serializable
class UpdateOrderStatusResponse
