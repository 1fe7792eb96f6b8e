/*
 * ExoPlayer listener whose only behaviour is logging player errors. Every other callback is
 * overridden only to call the interface's default method, and those default bodies do nothing.
 */
package unnamed;

import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Player.Listener;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.List;

public final class PlayerEventListener implements Listener {

  @Override
  public void onPlayerError(PlaybackException error) {
    // A null error is skipped, so only real failures produce a report.
    if (error != null) {
      Logger.logError(new VideoPlayerErrorReport(error, null, 2));
    }
  }

  @Override
  public void onIsLoadingChanged(boolean b) {
    // Called when the player starts or stops loading media.
    Listener.super.onIsLoadingChanged(b);
  }

  @Override
  public void onIsPlayingChanged(boolean b) {
    // Called when playback starts or stops actually progressing.
    Listener.super.onIsPlayingChanged(b);
  }

  @Override
  public void onRenderedFirstFrame() {
    // Called once the first video frame after a reset is drawn.
    Listener.super.onRenderedFirstFrame();
  }


  @Override
  public void onSurfaceSizeChanged(int i, int i1) {
    // Receives the new surface width and height in pixels.
    Listener.super.onSurfaceSizeChanged(i, i1);
  }

  @Override
  public void onPlaybackSuppressionReasonChanged(int i) {
    Listener.super.onPlaybackSuppressionReasonChanged(i);
  }


  @Override
  public void onPlayerStateChanged(boolean b, int i) {
    // Receives playWhenReady and the playback state together; the separate callbacks below receive
    // the same changes one at a time.
    Listener.super.onPlayerStateChanged(b, i);
  }

  @Override
  public void onAvailableCommandsChanged(Player.Commands playerCommands) {
    // Receives the set of commands the player currently accepts.
    Listener.super.onAvailableCommandsChanged(playerCommands);
  }

  @Override
  public void onMetadata(Metadata metadata) {
    // Receives timed metadata from the stream being played.
    Listener.super.onMetadata(metadata);
  }

  @Override
  public void onPlayWhenReadyChanged(boolean b, int i) {
    // Receives the new playWhenReady flag and the reason it changed.
    Listener.super.onPlayWhenReadyChanged(b, i);
  }


  @Override
  public void onLoadingChanged(boolean b) {
    Listener.super.onLoadingChanged(b);
  }

  @Override
  public void onCues(List list) {
    Listener.super.onCues(list);
  }

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    Listener.super.onPlaybackParametersChanged(playbackParameters);
  }

  @Override
  public void onPlaybackStateChanged(int i) {
    // Receives the new playback state constant, such as buffering, ready or ended.
    Listener.super.onPlaybackStateChanged(i);
  }

  @Override
  public void onAudioSessionIdChanged(int i) {
    Listener.super.onAudioSessionIdChanged(i);
  }

  @Override
  public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int i) {
    // Receives the positions before and after a jump, plus the reason for it.
    Listener.super.onPositionDiscontinuity(oldPosition, newPosition, i);
  }

  @Override
  public void onShuffleModeEnabledChanged(boolean b) {
    Listener.super.onShuffleModeEnabledChanged(b);
  }

  @Override
  public void onSkipSilenceEnabledChanged(boolean b) {
    Listener.super.onSkipSilenceEnabledChanged(b);
  }

  @Override
  public void onEvents(Player player, Player.Events events) {
    // Called after the individual callbacks, with all the events that occurred together.
    Listener.super.onEvents(player, events);
  }

  @Override
  public void onRepeatModeChanged(int i) {
    Listener.super.onRepeatModeChanged(i);
  }

  @Override
  public void onMediaItemTransition(MediaItem mediaItem, int i) {
    // Receives the item now playing, which may be null, and the reason for the transition.
    Listener.super.onMediaItemTransition(mediaItem, i);
  }

  @Override
  public void onPlayerErrorChanged(PlaybackException playbackException) {
    // Unlike onPlayerError, this also fires with null when the error clears.
    Listener.super.onPlayerErrorChanged(playbackException);
  }

  @Override
  public void onDeviceVolumeChanged(int i, boolean b) {
    Listener.super.onDeviceVolumeChanged(i, b);
  }

  @Override
  public void onDeviceInfoChanged(DeviceInfo deviceDetails) {
    Listener.super.onDeviceInfoChanged(deviceDetails);
  }

  @Override
  public void onTracksChanged(Tracks trackGroups) {
    Listener.super.onTracksChanged(trackGroups);
  }

  @Override
  public void onVideoSizeChanged(VideoSize videoDimensions) {
    // Receives the video's width, height and pixel aspect details.
    Listener.super.onVideoSizeChanged(videoDimensions);
  }

  @Override
  public void onTimelineChanged(Timeline timeline, int reason) {

    // Receives the updated timeline and whether it changed because of a playlist edit or a source
    // refresh.
    Listener.super.onTimelineChanged(timeline, reason);
  }

  @Override
  public void onMediaMetadataChanged(MediaMetadata metadata) {
    // Receives the combined metadata for the current item.
    Listener.super.onMediaMetadataChanged(metadata);
  }
}
