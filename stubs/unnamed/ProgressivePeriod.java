package unnamed;

import com.google.android.exoplayer2.extractor.SeekMap;

/**
 * Stand-in for the private state of ExoPlayer's ProgressiveMediaPeriod and the ProgressiveMediaSource
 * callback it calls (2.15), TaskRunnable kind 8.
 */
public abstract class ProgressivePeriod {
    /** seekMap, icyHeaders */
    public SeekMap E;
    public Object x;
    /** durationUs, isLive, dataType, length, prepared */
    public long H;
    public boolean I;
    public int J;
    public long N = -1L;
    public boolean B;
    /** listener */
    public Object m;

    /** maybeFinishPrepare */
    public abstract void x();

    /** ProgressiveMediaSource.onSourceInfoRefreshed */
    public interface Source {
        void u(long durationUs, boolean isSeekable, boolean isLive);
    }
}
