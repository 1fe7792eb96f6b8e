/*
 * Supplies random UUID strings for identifiers, a new one per call.
 */
@file:JvmName("StateKt")

package io.healthy.urine.model

import java.util.UUID

internal fun generateUuid(): String {
    return UUID.randomUUID().toString()
}
