package io.healthy.urine.others

import kotlinx.serialization.Serializable

/**
 * The local algorithm's verdict stored with an exam.
 */
@Serializable
class AlgorithmResult

/**
 * The local algorithm's failure carried by Actions.ExamAlgoError.
 */
class AlgoError
