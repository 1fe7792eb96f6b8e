package unnamed;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;

/** Stand-in for AudioRendererEventListener.EventDispatcher's private listener (ExoPlayer 2.15), TaskRunnable kind 4. */
public class AudioEventDispatcher {
    public AudioRendererEventListener listener;
}
