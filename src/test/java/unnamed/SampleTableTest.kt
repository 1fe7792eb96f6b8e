/*
 * Builds a SampleTable of five samples at times 0 to 40, where only samples 0 and 2 carry the sync
 * flag.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SampleTableTest {
    @Test
    fun findsTheSyncSamplesAroundATime() {
        val times = longArrayOf(0, 10, 20, 30, 40)
        val table = SampleTable(null, LongArray(5), IntArray(5), 0, times, intArrayOf(1, 0, 1, 0, 0), 50)
        // The last sync sample at or before 35 is index 2 (time 20). The next one after 15 is also
        // index 2. After 25 there is none, which gives -1.
        assertEquals(2, table.getPrecedingSyncIndex(35))
        assertEquals(2, table.getFollowingSyncIndex(15))
        assertEquals(-1, table.getFollowingSyncIndex(25))
    }
}
