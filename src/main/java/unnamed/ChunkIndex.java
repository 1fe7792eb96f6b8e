/*
 * Seek map over a stream split into chunks, built from parallel per-chunk arrays of size, byte
 * offset, duration and start time. The constructor derives the total duration. getSeekPoints
 * binary-searches the start times to find the byte offsets a player can seek to.
 */
package unnamed;

import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.SeekPoint;
import com.google.android.exoplayer2.util.Util;
import java.util.Arrays;

public final class ChunkIndex implements SeekMap {

    public final int[] sizes;
    public final long[] offsets;
    public final long[] durationsUs;
    public final long durationUs;
    public final long[] timesUs;
    public final int length;

    public ChunkIndex(final int[] sizes, final long[] offsets, final long[] durationsUs, final long[] timesUs) {
        super();
        this.sizes = sizes;
        this.offsets = offsets;
        this.durationsUs = durationsUs;
        this.timesUs = timesUs;
        // The chunk count comes from sizes alone, and nothing checks the other three arrays, so
        // each must be at least this long.
        this.length = sizes.length;
        if (this.length > 0) {
            final int n = this.length - 1;
            // Total duration is the last chunk's start plus its duration; e.g. starts [0, 2000000]
            // and durations [2000000, 1500000] give 3500000.
            this.durationUs = durationsUs[n] + timesUs[n];
        } else {
            this.durationUs = 0L;
        }
    }

    /**
     * Returns whether this {@link SeekMap} is seekable.
     *
     * @return Whether this {@link SeekMap} is seekable.
     */
    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public SeekMap.SeekPoints getSeekPoints(final long timeUs) {
        // Finds the last start time at or before timeUs, clamped to index 0 when timeUs precedes
        // every chunk. At least one chunk must exist.
        final int binarySearchFloor = Util.binarySearchFloor(this.timesUs, timeUs, true, true);
        final SeekPoint first = new SeekPoint(this.timesUs[binarySearchFloor], this.offsets[binarySearchFloor]);
        // An exact hit, a time before the first chunk, or the last chunk gives a single point.
        // Otherwise the following chunk is added; e.g. starts [0, 1000, 2000] with timeUs 1500
        // give points at 1000 and 2000.
        if (this.timesUs[binarySearchFloor] >= timeUs || binarySearchFloor == this.length - 1) {
            return new SeekMap.SeekPoints(first);
        }
        return new SeekMap.SeekPoints(first, new SeekPoint(this.timesUs[binarySearchFloor + 1], this.offsets[binarySearchFloor + 1]));
    }

    /**
     * Returns the duration of the stream in microseconds.
     */
    @Override
    public long getDurationUs() {
        return this.durationUs;
    }

    @Override
    public String toString() {
        return "ChunkIndex(length=" + this.length + ", sizes=" + Arrays.toString(this.sizes) + ", offsets=" + Arrays.toString(this.offsets) + ", timeUs=" + Arrays.toString(this.timesUs) + ", durationsUs=" + Arrays.toString(this.durationsUs) + ')';
    }
}
