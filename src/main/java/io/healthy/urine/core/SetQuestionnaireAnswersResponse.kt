package io.healthy.urine.core

import kotlinx.serialization.Serializable

/**
 * Answer of POST setQuestionnaireAnswers; no field is read.
 */
@Serializable
class SetQuestionnaireAnswersResponse
