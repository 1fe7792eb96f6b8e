package unnamed;

import com.google.android.exoplayer2.video.VideoRendererEventListener;

/** Stand-in for VideoRendererEventListener.EventDispatcher's private listener (ExoPlayer 2.15), TaskRunnable kinds 10-12. */
public class RendererListener {
    public static class Dispatcher {
        public VideoRendererEventListener listener;
    }
}
