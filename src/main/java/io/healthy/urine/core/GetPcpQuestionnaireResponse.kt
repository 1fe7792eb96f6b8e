package io.healthy.urine.core

import kotlinx.serialization.Serializable

/**
 * Answer of GET pcp-questionnaire: the PCP questionnaire.
 */
@Serializable
data class GetPcpQuestionnaireResponse(
    val questionnaire: QuestionnaireResponse,
)
