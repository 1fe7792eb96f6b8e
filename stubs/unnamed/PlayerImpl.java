package unnamed;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the private playback-info state of ExoPlayer's ExoPlayerImpl (2.15) that TaskRunnable
 * kind 2 (handlePlaybackInfo) reads and writes.
 */
public class PlayerImpl {
    /** pendingOperationAcks, pendingDiscontinuityReason */
    public int w, x;
    /** pendingDiscontinuity */
    public boolean y;
    /** pendingPlayWhenReadyChangeReason */
    public int z;
    /** playbackInfo */
    public PlaybackInfo D;
    /** maskingWindowIndex, maskingWindowPositionMs */
    public int E;
    public long F;
    /** mediaSourceHolderSnapshots */
    public final List<Snapshot> l = new ArrayList<>();

    /** periodPositionUsToWindowPositionUs */
    public long j0(Timeline timeline, MediaSource.MediaPeriodId periodId, long positionUs) {
        Timeline.Period period = timeline.getPeriodByUid(periodId.periodUid, new Timeline.Period());
        return positionUs + period.getPositionInWindowUs();
    }

    /** updatePlaybackInfo: takes the new playback info. */
    public void p0(PlaybackInfo info, int timelineChangeReason, int playWhenReadyChangeReason,
            boolean seekProcessed, boolean positionDiscontinuity, int discontinuityReason,
            long discontinuityWindowStartPositionUs, int ignored) {
        D = info;
    }

    /** PlaybackInfo: timeline, period and positions. */
    public static class PlaybackInfo {
        public Timeline timeline = Timeline.EMPTY;
        public MediaSource.MediaPeriodId periodId;
        public long startPositionUs, positionUs;
    }

    /** PlaybackInfoUpdate: the info plus acks and discontinuity flags. */
    public static class Update {
        public PlaybackInfo b;
        public int c;
        public boolean d;
        public int e;
        public boolean f;
        public int g;
    }

    /** MediaSourceHolderSnapshot: one playlist entry's timeline. */
    public static class Snapshot {
        public Timeline b;
    }

    /** PlaylistTimeline: the playlist's timelines, one per entry. */
    public abstract static class MultiTimeline extends Timeline {
        public Timeline[] timelines = new Timeline[0];
    }
}
