/*
 * Deferred task that scrolls the waveform view by its last cursor column, then pushes the updated
 * view range to the overview bar.
 */
package lorrevel.musictrans.waveform;

final class ViewRefresher implements Runnable {
  private WaveformView2 view;

  ViewRefresher(WaveformView2 view) {
    this.view = view;
  }

  @Override
  public final void run() {
    view.scrollBy(view.lastCursorX);
    view.notifyPosition();
  }
}
