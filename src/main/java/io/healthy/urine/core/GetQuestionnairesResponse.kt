package io.healthy.urine.core

import kotlinx.serialization.Serializable

/**
 * Answer of GET questions: the symptoms and eligibility questionnaires.
 */
@Serializable
data class GetQuestionnairesResponse(
    val symptoms: QuestionnaireResponse,
    val eligibility: QuestionnaireResponse,
)
