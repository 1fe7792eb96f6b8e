/*
 * Runs SampleReader.read on an 8-byte in-memory input whose peek position is already 4 bytes
 * ahead, with a 5-byte buffer loaded in advance.
 */
package unnamed

import com.google.android.exoplayer2.extractor.DefaultExtractorInput
import com.google.android.exoplayer2.upstream.ByteArrayDataSource
import com.google.android.exoplayer2.upstream.DataSpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SampleReaderTest {
    @Test
    fun finishingTheDurationReadEmptiesTheBufferAndRewindsThePeek() {
        val source = ByteArrayDataSource(ByteArray(8)).apply { open(DataSpec(android.net.Uri.EMPTY)) }
        val input = DefaultExtractorInput(source, 0, 8).apply { advancePeekPosition(4) }
        val reader = SampleReader(1).apply { buffer.reset(ByteArray(5)) }

        // Finishing the read returns 0, marks the header as read, empties the buffer and rewinds
        // the peek position from 4 to 0.
        assertEquals(0, reader.read(input))

        assertTrue(reader.headerRead)
        assertEquals(0, reader.buffer.limit())
        assertEquals(0L, input.peekPosition)
    }
}
