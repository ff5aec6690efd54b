/*
 * Routes zoom step callbacks to the waveform view's stepForward and stepBackward, which bound the
 * zoom and refresh.
 */
package lorrevel.musictrans.waveform;

final class StepListenerAdapter implements StepListener {
  private WaveformView2 view;

  StepListenerAdapter(WaveformView2 view) {
    this.view = view;
  }

  @Override
  public final void onStepForward() {
    view.stepForward();
  }

  @Override
  public final void onStepBackward() {
    view.stepBackward();
  }
}
