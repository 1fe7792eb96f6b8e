/*
 * Supplies ExoPlayer with decoder lists that leave out blocked decoders. Each query fetches the
 * platform's decoder list from MediaCodecUtil and logs every entry twice, once as formatted text
 * and once as a CodecInfoMetadata record. It then keeps only the decoders whose name matches no
 * blocked entry, in their original order.
 */
package unnamed

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import java.util.Locale

class BlockedCodecFilter : MediaCodecSelector {
    
    companion object {
        // Decoders whose name contains one of these entries are left out
        @JvmField
        val blockedCodecs = arrayOf(
            "OMX.IMG.MSVDX"
        )
    }
    
    override fun getDecoderInfos(
        mimeType: String,
        secure: Boolean,
        tunneling: Boolean
    ): List<MediaCodecInfo> {
        val base = MediaCodecUtil.getDecoderInfos(mimeType, secure, tunneling)
        val list: MutableList<MediaCodecInfo> = ArrayList()
        // The index is the position in the unfiltered list, so logged indices also count decoders
        // that are later dropped.
        base.forEachIndexed { index, codec ->
            val name = codec.name
            val capabilities = codec.capabilities
            val adaptive = codec.adaptive
            val hardwareAccelerated = codec.hardwareAccelerated
            val codecMimeType = codec.codecMimeType
            val softwareOnly = codec.softwareOnly
            val vendor = codec.vendor
            val profileLevels = codec.profileLevels
            val profileLevelsList: MutableList<String> = ArrayList()
            // Each pair becomes its own element such as "2 - 512, ", so the printed list shows a
            // trailing comma inside every element.
            profileLevels.forEach { profileLevel ->
                profileLevelsList.add("${profileLevel.profile} - ${profileLevel.level}, ")
            }

            Logger.d("MediaCodecInfo: \n" +
                    "                    index: $index\n" +
                    "                    name: $name\n" +
                    "                    capabilities: $capabilities,\n" +
                    "                    adaptive: $adaptive,\n" +
                    "                    hardwareAccelerated: $hardwareAccelerated,\n" +
                    "                    codecMimeType: $codecMimeType,\n" +
                    "                    softwareOnly: $softwareOnly,\n" +
                    "                    vendor: $vendor,\n" +
                    "                    profileLevels: $profileLevelsList\n" +
                    "                    ")

            Logger.log(LogLevel.INFO, CodecInfoMetadata(index, codec, null, 0))
            // Matching is a case-insensitive substring test, because both sides are lowercased in
            // the default locale. For example, a decoder named "omx.img.msvdx.decoder.avc"
            // contains "omx.img.msvdx" and is dropped.
            val isBlocked = blockedCodecs.any { blocked ->
                codec.name.lowercase(Locale.getDefault()).contains(blocked.lowercase(Locale.getDefault()))
            }
            if (!isBlocked) {
                list.add(codec)
            }
        }
        // The result is empty when every decoder is blocked or the platform reports none.
        return list
    }
}
