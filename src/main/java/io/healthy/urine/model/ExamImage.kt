/*
 * Serializable record pairing one folder with a list of image path strings.
 */
package io.healthy.urine.model

import kotlinx.serialization.Serializable

@Serializable
data class ExamImage(var paths: List<String>, var folder: String)
