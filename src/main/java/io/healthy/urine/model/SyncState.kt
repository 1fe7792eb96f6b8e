package io.healthy.urine.model

@kotlinx.serialization.Serializable data class SyncState(

    // Local ID of the item being synced.
    var localId: String,

    var state: Stage,
) {
    /**
     * Serialized by constant name, so renaming a constant breaks stored data.
     */
    enum class Stage {
        CREATE,
        TRACE,
        IMAGES,
        RESULTS,
    }
}
