/*
 * Holds one exam as a mutable, serializable record: its state, captured frames, per-indicator
 * results and two string maps of metadata. The nested types are serialized along with it.
 */
package io.healthy.urine.model

import io.healthy.urine.others.AlgorithmResult
import kotlinx.serialization.Serializable

/**
 * Only examId, algorithm and predicate have defaults, so kotlinx.serialization lets input omit
 * just those three. Every other field must be present when decoding.
 */
@Serializable
data class Exam(var state: State,
                var product: Product,
                var version: String,
                var examId: String? = null,
                var localId: String,
                var sessionId: String,
                var intervalSessionId: String,
                var createdAt: Long,
                var frames: List<Frame>,
                var algorithm: AlgorithmResult? = null,
                var predicate: String? = null,
                var metadata: Metadata,
                var results: List<Result>) {

    enum class State {
        INITIAL,
        CREATED,
        WAITING,
        BOUNDARY,
        FAILED,
        DONE
    }

    @Serializable
    data class Result(var indicator: String,
                      var value: String,
                      var analysis: Analysis) {
        enum class Analysis {
            IRRELEVANT,
            POSITIVE,
            NEGATIVE
        }
    }

    @Serializable
    data class Metadata(var code: Map<String, String>,
                        var device: Map<String, String>)
}
