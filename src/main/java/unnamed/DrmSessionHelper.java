package unnamed;

import android.os.Looper;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;

/**
 * DRM hooks that do no work: acquireSession ignores its arguments and always returns
 * DrmSessionReference.EMPTY; prepare and release are empty.
 */
public final class DrmSessionHelper {
    public static DrmSessionManager.DrmSessionReference acquireSession(DrmSessionManager sessionManager, Looper looper,
            DrmSessionEventListener.EventDispatcher eventDispatcher, Format format) {
        return DrmSessionManager.DrmSessionReference.EMPTY;
    }

    public static void prepareSession(DrmSessionManager sessionManager) {
    }

    public static void releaseSession(DrmSessionManager sessionManager) {
    }
}
