/*
 * Serializable result of a remote form check: a status plus an optional list of errors per field,
 * which defaults to null.
 */
package io.healthy.urine.core

import io.healthy.urine.model.EnumSerializer

import java.util.ArrayList

import kotlinx.serialization.Serializable

@Serializable
data class RemoteFormValidationResponse (
    val message: ResponseStatus,
    val validationErrors: ArrayList<ValidationErrorItem>? = null,
) {
    /**
     * Given every ResponseStatus constant; the enum below names this object as its serializer.
     */
    object StatusSerializer: EnumSerializer<ResponseStatus>(ResponseStatus.values())

    @Serializable(with = StatusSerializer::class)
    enum class ResponseStatus {
        OK,
        VALIDATION_FAILED,
        INVALID_INPUT,
        INTERNAL_ERROR,
    }

    @Serializable
    data class ValidationErrorItem(
        val id: String,
        var errorDescription: String,
    )
}
