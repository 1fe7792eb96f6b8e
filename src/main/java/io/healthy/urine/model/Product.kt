/*
 * Serializable enum of four products, referenced by serialized state.
 */
package io.healthy.urine.model

import kotlinx.serialization.Serializable

@Serializable
enum class Product {
    DIP,
    ACR,
    UTI,
    ACR_YD
}
