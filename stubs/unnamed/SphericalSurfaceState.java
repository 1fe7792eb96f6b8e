package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for SphericalGLSurfaceView's private surface fields (ExoPlayer 2.15), TaskRunnable kind 13. */
public class SphericalSurfaceState {
    public SurfaceTexture surfaceTexture;
    public Surface surface;
    public final List<SphericalGLSurfaceView.VideoSurfaceListener> videoSurfaceListeners = new CopyOnWriteArrayList<>();
}
