/*
 * Builds two identical ID3v2.4 tags, each holding one TIT2 text frame, followed by two stray
 * bytes. It checks that Id3Parser returns the first tag's text and leaves the peek position just
 * past both tags.
 */
package unnamed

import com.google.android.exoplayer2.extractor.DefaultExtractorInput
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame
import com.google.android.exoplayer2.upstream.ByteArrayDataSource
import com.google.android.exoplayer2.upstream.DataSpec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Id3ParserTest {
    @Test
    fun readsTheFirstTagAndLeavesThePeekPositionAfterAllTags() {
        // The leading 3 is the ID3 text-encoding byte for UTF-8, followed by the text.
        val text = byteArrayOf(3) + "Dip".toByteArray()
        // The frame header is the 4-byte id, a 4-byte size (4 bytes here), then 2 flag bytes, so
        // the frame is 14 bytes.
        val frame = "TIT2".toByteArray() + byteArrayOf(0, 0, 0, text.size.toByte(), 0, 0) + text
        // The tag header is "ID3", version 4.0, a flags byte and a 4-byte size that fits in its
        // last byte, so each tag is 24 bytes.
        val tag = "ID3".toByteArray() + byteArrayOf(4, 0, 0, 0, 0, 0, frame.size.toByte()) + frame
        // The trailing 9, 9 do not start with "ID3", so peeking stops in front of them.
        val bytes = tag + tag + byteArrayOf(9, 9)
        val source = ByteArrayDataSource(bytes).apply { open(DataSpec(android.net.Uri.EMPTY)) }
        val input = DefaultExtractorInput(source, 0, bytes.size.toLong())

        val metadata = Id3Parser().readMetadata(input, null)

        assertEquals("Dip", (metadata!!.get(0) as TextInformationFrame).values[0])
        // Both tags are skipped: 2 × 24 = 48.
        assertEquals(tag.size * 2L, input.peekPosition)
    }
}
