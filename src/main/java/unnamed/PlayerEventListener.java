package unnamed;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.o;
import com.google.android.exoplayer2.r;
import com.google.android.exoplayer2.r.e;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.List;

public final class PlayerEventListener implements e {

  @Override
  public void b0(PlaybackException error) {
    if (error != null) {
      Logger.log(new VideoPlayerErrorReport(error, null, 2));
    }
  }

  @Override
  public void T(boolean b) {
    e.super.T(b);
  }

  @Override
  public void i0(boolean b) {
    e.super.i0(b);
  }

  @Override
  public void c() {
    e.super.c();
  }

  @Override
  public void b() {
    e.super.b();
  }

  @Override
  public void U(int i, int i1) {
    e.super.U(i, i1);
  }

  @Override
  public void g(int i) {
    e.super.g(i);
  }

  @Override
  public void n(int i, int i1, int i2, float v) {
    e.super.n(i, i1, i2, v);
  }

  @Override
  public void h(boolean b, int i) {
    e.super.h(b, i);
  }

  @Override
  public void x(r.b playerCommands) {
    e.super.x(playerCommands);
  }

  @Override
  public void V(Metadata metadata) {
    e.super.V(metadata);
  }

  @Override
  public void O(boolean b, int i) {
    e.super.O(b, i);
  }

  @Override
  public void z(List list) {
    e.super.z(list);
  }

  @Override
  public void j(boolean b) {
    e.super.j(b);
  }

  @Override
  public void o(List list) {
    e.super.o(list);
  }

  @Override
  public void K(PlaybackSettings playbackParameters) {
    e.super.K(playbackParameters);
  }

  @Override
  public void N(int i) {
    e.super.N(i);
  }

  @Override
  public void k(int i) {
    e.super.k(i);
  }

  @Override
  public void f(r.f oldPosition, r.f newPosition, int i) {
    e.super.f(oldPosition, newPosition, i);
  }

  @Override
  public void t(boolean b) {
    e.super.t(b);
  }

  @Override
  public void d(boolean b) {
    e.super.d(b);
  }

  @Override
  public void Y(r player, r.d events) {
    e.super.Y(player, events);
  }

  @Override
  public void onRepeatModeChanged(int i) {
    e.super.onRepeatModeChanged(i);
  }

  @Override
  public void u(com.google.android.exoplayer2.n mediaItem, int i) {
    e.super.u(mediaItem, i);
  }

  @Override
  public void v(PlaybackException playbackException) {
    e.super.v(playbackException);
  }

  @Override
  public void g0(int i, boolean b) {
    e.super.g0(i, b);
  }

  @Override
  public void M(DeviceDetails deviceDetails) {
    e.super.M(deviceDetails);
  }

  @Override
  public void s(TrackGroupArray trackGroups, TrackSelectionList trackSelections) {
    e.super.s(trackGroups, trackSelections);
  }

  @Override
  public void a(VideoDimensions videoDimensions) {
    e.super.a(videoDimensions);
  }

  @Override
  public void F(com.google.android.exoplayer2.w timeline, int reason) {

    e.super.F(timeline, reason);
  }

  @Override
  public void Q(o metadata) {
    e.super.Q(metadata);
  }
}
