package io.healthy.urine.core

import kotlinx.serialization.Serializable

/** A doctor's diagnosis of an order's results, kept in the results history. */
@Serializable
class OrderDiagnosisResponse
