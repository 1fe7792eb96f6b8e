/*
 * Checks ChunkIndex duration and seek points for three chunks with their sizes, offsets, durations
 * and start times.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChunkIndexTest {
    @Test
    fun seekPointsAreTheChunkAtOrBeforeTheTimeAndTheNextOne() {
        // Three chunks of sizes 10, 20 and 30 at offsets 0, 10 and 30, each 100 µs long, starting
        // at 0, 100 and 200 µs.
        val index = ChunkIndex(intArrayOf(10, 20, 30), longArrayOf(0, 10, 30), longArrayOf(100, 100, 100), longArrayOf(0, 100, 200))
        // The duration is the last start plus its duration: 200 + 100 = 300.
        assertEquals(300, index.durationUs)
        // 150 falls in chunk 1, which starts at 100, so the first point is at offset 10 and the
        // second is the next chunk at offset 30.
        val points = index.getSeekPoints(150)
        assertEquals(10, points.first.position)
        assertEquals(30, points.second.position)
        // 200 is exactly the start of the last chunk, and with no chunk after it both points are
        // the same.
        assertEquals(30, index.getSeekPoints(200).first.position)
        assertEquals(index.getSeekPoints(200).first, index.getSeekPoints(200).second)
    }
}
