package unnamed;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlayerMessage;

/** Stand-in for ExoPlayer's package-private ExoPlayerImplInternal (2.15) as TaskRunnable kind 3 calls it. */
public class PlayerImplInternal {
    /** deliverMessage: hands the message to its target and marks it processed. */
    public void d(PlayerMessage message) throws ExoPlaybackException {
        try {
            message.getTarget().handleMessage(message.getType(), message.getPayload());
        } finally {
            message.markAsProcessed(true);
        }
    }
}
