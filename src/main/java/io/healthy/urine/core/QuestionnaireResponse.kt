/*
 * Serializable questionnaire payload with questions kept as raw JSON; answers are optional and
 * default to null when missing.
 */
package io.healthy.urine.core

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

@Serializable
data class QuestionnaireResponse (
    val version: Int,
    val questionnaireId: String,
    val questions: JsonArray,
    val answers: JsonObject? = null,
)
