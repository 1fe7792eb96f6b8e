package unnamed;

import com.google.android.exoplayer2.extractor.mp4.Track;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

public final class SampleTable {

    public final Track format;
    public final long[] offsets;
    public final int[] flags;
    public final int sampleCount;
    public final int maximumSize;
    public final long[] timesUs;
    public final int[] sizes;
    public final long durationUs;

    public SampleTable(final Track format, final long[] offsets, final int[] sizes, final int maximumSize, final long[] timesUs, final int[] flags, final long durationUs) {
        super();
        this.format = format;
        this.offsets = offsets;
        this.sizes = sizes;
        this.maximumSize = maximumSize;
        this.timesUs = timesUs;
        this.flags = flags;
        this.durationUs = durationUs;
        Assertions.checkArgument(sizes.length == timesUs.length);
        Assertions.checkArgument(offsets.length == timesUs.length);
        Assertions.checkArgument(flags.length == timesUs.length);
        this.sampleCount = offsets.length;
        if (flags.length > 0) {
            final int n = flags.length - 1;
            flags[n] |= 0x20000000;
        }
    }

    /**
     * Returns the index of the closest keyframe at or before a given time.
     *
     * @param timeUs the given time
     * @return the index of the preceding sync time, or {@code -1} if no suitable one exists
     */
    public int getPrecedingSyncIndex(final long timeUs) {
        for (int precedingSyncIndex = Util.binarySearchFloor(this.timesUs, timeUs, true, false); precedingSyncIndex >= 0; --precedingSyncIndex) {
            if ((this.flags[precedingSyncIndex] & 0x1) != 0x0) {
                return precedingSyncIndex;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the chronologically first keyframe after a given time (inclusive).
     *
     * @param timeUs the given time
     * @return the index of the following sync time, or {@code -1} if no suitable one exists
     */
    public int getFollowingSyncIndex(final long timeUs) {
        for (int followingSyncIndex = Util.binarySearchCeil(this.timesUs, timeUs, true, false); followingSyncIndex < this.timesUs.length; ++followingSyncIndex) {
            if ((this.flags[followingSyncIndex] & 0x1) != 0x0) {
                return followingSyncIndex;
            }
        }
        return -1;
    }
}
