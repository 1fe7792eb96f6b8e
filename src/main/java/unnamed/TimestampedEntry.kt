package unnamed

/** Something started at [timestamp] (ms since the epoch) that may have finished. */
interface TimestampedEntry {
    val timestamp: Long
    val isFinished: Boolean
}
