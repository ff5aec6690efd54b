/*
 * Relays loop bar start and end changes to the waveform view's listener, doubling each value with
 * a left shift; nothing is sent while no listener is set.
 */
package lorrevel.musictrans.waveform;

final class ScrollForwarder implements LoopListener {


  private WaveformView2 view;

  ScrollForwarder(WaveformView2 view) {
    this.view = view;
  }

  @Override
  public final void onStartChanged(int value) {
    if(view.listener != null) view.listener.onStartChanged(value << 1);
  }

  @Override
  public final void onEndChanged(int value) {
    if(view.listener != null)view.listener.onEndChanged(value << 1);
  }

}
