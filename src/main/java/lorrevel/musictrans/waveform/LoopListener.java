/*
 * Receives the new loop start or end position when a handle drag ends.
 */
package lorrevel.musictrans.waveform;

public interface LoopListener {
  public void onStartChanged(int pPosition);

  public void onEndChanged(int pPosition);
}
