/*
 * Groups three Exam lists and an ExamImage list into one mutable, kotlinx-serializable value.
 */
package io.healthy.urine.model

import kotlinx.serialization.Serializable

@Serializable
data class ExamState(
    var createdExams: List<Exam>,
    var successfulExams: List<Exam>,
    var boundaryExams: List<Exam>,
    var images: List<ExamImage>
)
