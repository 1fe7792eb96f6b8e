/*
 * Per-track reader state: a timestamp adjuster, a reusable byte buffer, three time markers and
 * status flags. read clears the buffer to an empty array, marks the header as read, rewinds the
 * input's peek position and reports 0.
 */
package unnamed;

import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.TimestampAdjuster;
import com.google.android.exoplayer2.util.Util;

public final class SampleReader {
    public long seekTimeUs;
    public long pendingUs;
    public long lastSampleUs;
    public final TimestampAdjuster timestamper;
    public final ParsableByteArray buffer;
    public boolean headerRead;
    public final int trackId;
    public boolean flushing;
    public boolean endOfStream;

    public SampleReader(int trackId) {
        this.trackId = trackId;
        this.timestamper = new TimestampAdjuster(0L);
        // All three time markers start at ExoPlayer's C.TIME_UNSET value (Long.MIN_VALUE + 1),
        // which reads as no time set.
        this.seekTimeUs = -9223372036854775807L;
        this.lastSampleUs = -9223372036854775807L;
        this.pendingUs = -9223372036854775807L;
        this.buffer = new ParsableByteArray();
    }

    public final int read(ExtractorInput input) {
        // Resetting to the shared empty array drops the old contents rather than clearing them in
        // place.
        this.buffer.reset(Util.EMPTY_BYTE_ARRAY);
        this.headerRead = true;
        input.resetPeekPosition();
        return 0;
    }
}
