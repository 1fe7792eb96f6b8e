package unnamed;

import android.os.Looper;

import com.google.android.exoplayer2.Format;

/**
 * DRM hooks that do no work: acquireSession ignores its arguments and always returns the static
 * c.b.f; prepare and release are empty.
 */
public final class DrmSessionHelper {
    public static com.google.android.exoplayer2.drm.c.b acquireSession(com.google.android.exoplayer2.drm.c sessionManager, Looper looper,
            com.google.android.exoplayer2.drm.b.a eventDispatcher, Format format) {
        return com.google.android.exoplayer2.drm.c.b.f;
    }

    public static void prepareSession(com.google.android.exoplayer2.drm.c sessionManager) {
    }

    public static void releaseSession(com.google.android.exoplayer2.drm.c sessionManager) {
    }
}
