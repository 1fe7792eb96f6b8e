/*
 * Registers two AVC decoders with Robolectric's codec list and asks BlockedCodecFilter for AVC
 * decoders. It checks that the filter drops the blocked name but sends a CodecInfoMetadata report
 * for every decoder it saw, including the blocked one. Reports are captured by a LogHandler placed
 * in the global Monitoring.loggers, which tearDown empties again.
 */
package unnamed

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList

@RunWith(RobolectricTestRunner::class)
class BlockedCodecFilterTest {
    /**
     * This collects every ErrorReport passed to the test's LogHandler, in the order they were
     * sent.
     */
    private val reports = mutableListOf<ErrorReport>()

    @After
    fun tearDown() {
        // Monitoring.loggers is global, so it is emptied to keep this test's handler out of other
        // tests.
        Monitoring.loggers = emptyList()
    }

    @Test
    fun dropsBlockedDecoderAndReportsEveryDecoder() {
        // The first decoder is added first, so its report comes first.
        addDecoder("OMX.IMG.MSVDX.Decoder.AVC")
        addDecoder("OMX.google.h264.decoder")
        // MediaCodecUtil caches decoder lists, so the cache is cleared to make it read the
        // decoders just added.
        MediaCodecUtil.clearDecoderInfoCache()
        Monitoring.loggers = listOf(object : LogHandler {
            override fun log(level: LogLevel?, error: ErrorReport?) {
                reports += error!!
            }
        })

        // The two false arguments ask for decoders that need neither secure nor tunneled playback.
        val decoders = BlockedCodecFilter().getDecoderInfos(MediaFormat.MIMETYPE_VIDEO_AVC, false, false)

        // Only the blocked name is removed, and the remaining decoder keeps its place.
        assertEquals(listOf("OMX.google.h264.decoder"), decoders.map { it.name })
        assertEquals(
            listOf("OMX.IMG.MSVDX.Decoder.AVC", "OMX.google.h264.decoder"),
            reports.map { (it as CodecInfoMetadata).metadata["name"] }
        )
        // The first report carries this fixed header text as its error message.
        assertEquals("______ Codecs info on device ______ ", reports[0].errorMessage)
    }

    /**
     * Builds a non-encoder AVC decoder with one profile and level pair and a flexible YUV420
     * colour format. That gives MediaCodecUtil enough capabilities to list it for AVC.
     */
    private fun addDecoder(name: String) {
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC) }
        val profile = CodecProfileLevel().apply {
            profile = CodecProfileLevel.AVCProfileHigh
            level = CodecProfileLevel.AVCLevel4
        }
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder()
                .setName(name)
                .setIsEncoder(false)
                .setCapabilities(
                    MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setIsEncoder(false)
                        .setProfileLevels(arrayOf(profile))
                        .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible))
                        .build()
                )
                .build()
        )
    }
}
