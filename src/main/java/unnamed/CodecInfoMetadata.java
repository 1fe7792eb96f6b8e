/*
 * Packages one ExoPlayer codec description and its position in a list as an ErrorReport whose
 * message is a fixed header and whose metadata map holds the codec's fields. The map is built once
 * in the constructor and returned as is by getMetadata.
 */
package unnamed;

import android.media.MediaCodecInfo;

import java.util.ArrayList;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class CodecInfoMetadata implements ErrorReport {

	public final int index;

	public final com.google.android.exoplayer2.mediacodec.MediaCodecInfo codecInfo;

	public final String contextMessage;

	public final String header;

	public final Map<String, Object> metadata;

	// the message argument is ignored; the context message is always null
	public CodecInfoMetadata(final int index, final com.google.android.exoplayer2.mediacodec.MediaCodecInfo codecInfo,
			final String ignoredMessage, final int defaultsMask) {
		this.index = index;
		this.codecInfo = codecInfo;
		this.contextMessage = null;
		// The header is constant, so getErrorMessage returns the same text for every instance.
		header = "______ Codecs info on device ______ ";
		// Eight entries: seven scalar codec fields, then the formatted profile-level list in the
		// last slot.
		final Pair<String, ?>[] arraypair = new Pair[8];
		arraypair[0] = new Pair<>("index", (Integer) this.index);
		arraypair[1] = new Pair<>("name", (String) this.codecInfo.name);
		arraypair[2] = new Pair<>("adaptive", (Boolean) this.codecInfo.adaptive);
		arraypair[3] = new Pair<>("hardwareAccelerated", (Boolean) this.codecInfo.hardwareAccelerated);
		arraypair[4] = new Pair<>("codecMimeType", (String) this.codecInfo.codecMimeType);
		arraypair[5] = new Pair<>("softwareOnly", (Boolean) this.codecInfo.softwareOnly);
		arraypair[6] = new Pair<>("vendor", (Boolean) this.codecInfo.vendor);
		final MediaCodecInfo.CodecProfileLevel[] array = this.codecInfo.getProfileLevels();
		Intrinsics.checkNotNullExpressionValue(array, "codecInfo.profileLevels");
		// Each profile level becomes "profile - level, ", e.g. profile 1 with level 8 gives "1 -
		// 8, "; the list keeps the array's order.
		final ArrayList<String> list = new ArrayList<String>(array.length);
		for (final MediaCodecInfo.CodecProfileLevel codecProfileLevel : array) {
			list.add(codecProfileLevel.profile + " - " + codecProfileLevel.level + ", ");
		}
		arraypair[7] = new Pair<>("profileLevels", list);
		// Kotlin's mapOf over several pairs keeps insertion order, so the metadata iterates from
		// index through profileLevels.
		metadata = MapsKt.mapOf(arraypair);
	}

	@Override
	public String getErrorMessage() {
		return this.header;
	}

	@Override
	public String getContextMessage() {
		return this.contextMessage;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CodecInfoMetadata)) {
			return false;
		}
		final CodecInfoMetadata codecInfoMetadata = (CodecInfoMetadata) o;
		// Equality covers index, codec and context message; the header is constant and the
		// metadata is built from the index and codec, so neither is compared.
		return this.index == codecInfoMetadata.index && Intrinsics.areEqual(this.codecInfo, codecInfoMetadata.codecInfo)
				&& Intrinsics.areEqual(this.contextMessage, codecInfoMetadata.contextMessage);
	}

	@Override
	public Map<String, Object> getMetadata() {
		return this.metadata;
	}

	@Override
	public int hashCode() {
		// Combines the same three fields as equals with factor 31; a null context message, which
		// the constructor always sets, adds 0.
		return (this.index * 31 + this.codecInfo.hashCode()) * 31
				+ (this.contextMessage == null ? 0 : this.contextMessage.hashCode());
	}

	@Override
	public String toString() {
		return "CodecInfo(index=" + this.index + ", codecInfo=" + this.codecInfo + ", contextMessage=" + this.contextMessage + ')';
	}
}
