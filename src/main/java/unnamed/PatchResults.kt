package unnamed

import io.healthy.core.exam.PatchResult

/** The pad results of one exam and when they came (epoch milliseconds). */
class PatchResults @JvmOverloads constructor(
    @JvmField val patches: List<PatchResult>,
    @JvmField val createdAt: Long = System.currentTimeMillis(),
)
