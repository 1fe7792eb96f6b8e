package unnamed;

import android.os.Looper;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for DefaultDrmSessionManager's private PreacquiredSessionReference and the manager state it
 * reads (ExoPlayer 2.15), TaskRunnable kind 5.
 */
public class PreacquiredReference {
    public Manager this$0;
    /** eventDispatcher, session, isReleased */
    public DrmSessionEventListener.EventDispatcher g;
    public DrmSession h;
    public boolean i;

    public abstract static class Manager {
        /** prepareCallsCount */
        public int p;
        /** playbackLooper */
        public Looper t;
        /** preacquiredSessionReferences */
        public final Set<PreacquiredReference> n = new HashSet<>();

        /** acquireSession */
        public abstract DrmSession d(Looper looper, DrmSessionEventListener.EventDispatcher dispatcher, Format format, boolean placeholder);
    }
}
