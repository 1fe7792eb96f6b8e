/*
 * Checks two container classes. For the MP4 atom tree, it checks lookup of child containers and
 * leaves by four-character type and the text toString produces. For TsSeekMap, it builds a
 * 20-packet MPEG-TS stream carrying PCRs on one PID. A seek must end with the input at the packet
 * whose PCR is the last one not after the target, without asking for a jump back.
 */
package unnamed

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.extractor.DefaultExtractorInput
import com.google.android.exoplayer2.extractor.PositionHolder
import com.google.android.exoplayer2.upstream.DataReader
import com.google.android.exoplayer2.util.ParsableByteArray
import com.google.android.exoplayer2.util.TimestampAdjuster
import java.io.ByteArrayInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The MP4 atom tree and the MPEG-TS seeker copies. */
@RunWith(RobolectricTestRunner::class)
class ContainerCopiesTest {
    /**
     * Packs each character into the next byte, first character highest, so "moov" becomes the
     * big-endian int that atom type fields hold.
     */
    private fun fourCc(code: String) = code.fold(0) { acc, c -> (acc shl 8) or c.code }

    @Test
    fun atomTreeFindsChildrenByTypeAndPrintsItself() {
        val moov = Atom.ContainerAtom(fourCc("moov"), 0)
        val trak = Atom.ContainerAtom(fourCc("trak"), 8)
        val mvhd = Atom.LeafAtom(fourCc("mvhd"), ParsableByteArray(4))
        // Leaves and containers are kept in separate lists.
        moov.leaves.add(mvhd)
        moov.containers.add(trak)
        assertSame(trak, moov.findContainer(fourCc("trak")))
        assertSame(mvhd, moov.findLeaf(fourCc("mvhd")))
        // findLeaf searches only the leaves, so a type held only by a container gives null.
        assertNull(moov.findLeaf(fourCc("trak")))
        // toString prints the type, then the leaves, then each container in the same form.
        assertEquals("moov leaves: [mvhd] containers: [trak leaves: [] containers: []]", moov.toString())
    }

    @Test
    fun tsSeekStopsAtThePacketWhosePcrIsJustBeforeTheTarget() {
        // 20 packets of PID 0x100, each with a PCR 100 ms after the previous one.
        val stream = ByteArray(20 * 188) { 0xFF.toByte() }
        for (k in 0 until 20) {
            val at = k * 188
            // PCRs count a 90 kHz clock, so 9000 ticks is 100 ms and packet k is at k × 100 ms.
            val pcr = 9000L * k
            // TS header: sync byte 0x47, payload-start bit with PID 0x100, adaptation field only,
            // adaptation length 183 filling the packet, and the PCR flag.
            byteArrayOf(0x47, 0x41, 0x00, 0x20, 183.toByte(), 0x10).copyInto(stream, at)
            // The 33-bit PCR base spans the next five bytes, with its lowest bit at the top of the
            // fifth byte and a zero extension; toByte keeps only the low 8 bits of each shifted
            // value.
            longArrayOf(pcr shr 25, pcr shr 17, pcr shr 9, pcr shr 1, (pcr and 1) shl 7, 0)
                .forEachIndexed { i, b -> stream[at + 6 + i] = b.toByte() }
        }
        val source = ByteArrayInputStream(stream)
        // The stream's -1 at its end is mapped to ExoPlayer's end-of-input result.
        val input = DefaultExtractorInput(DataReader { buffer, offset, length ->
            source.read(buffer, offset, length).let { if (it < 0) C.RESULT_END_OF_INPUT else it }
        }, 0, stream.size.toLong())
        val seeker = TsSeekMap(TimestampAdjuster(TimestampAdjuster.MODE_NO_OFFSET), 2_000_000, stream.size.toLong(), 0x100, 940)
        // 1.05 s lies between packet 10 at 1.0 s and packet 11 at 1.1 s.
        seeker.setSeekTargetUs(1_050_000)
        val holder = PositionHolder()
        while (seeker.isSeeking) {
            // A result of 1 is ExoPlayer's seek request. The test fails if it occurs, since the
            // seeker should reach the packet by reading forward.
            if (seeker.handlePendingSeek(input, holder) == 1) error("seek back to ${holder.position}")
        }
        // The input ends at the start of packet 10: 10 × 188 = 1880.
        assertEquals(10 * 188L, input.position)
    }
}
