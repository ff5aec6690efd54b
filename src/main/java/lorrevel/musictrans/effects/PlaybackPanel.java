/*
 * Builds a panel holding a waveform view above a thin overview bar and forwards player actions to
 * the waveform. The overview bar is registered as the waveform's position listener, so positions
 * reach it without passing through this class. seekTo converts a byte position into a playback
 * marker in milliseconds using the player's engine, and updateEnabled enables the waveform only
 * while an audio file is loaded.
 */
package lorrevel.musictrans.effects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import lorrevel.core.swt.SwtUtils;
import lorrevel.musictrans.MainController;
import lorrevel.musictrans.audio.AudioEngine;
import lorrevel.musictrans.audio.AudioProcessor;
import lorrevel.musictrans.waveform.LoopListener;
import lorrevel.musictrans.waveform.OverviewBar;
import lorrevel.musictrans.waveform.WaveformView2;

public class PlaybackPanel {

   private Composite panel = null;
   private MainController player;
   private WaveformView2 waveform = null;

   public PlaybackPanel(Composite parent, MainController player) {
      this.player = player;
      this.panel = new Composite(parent, SWT.NONE);
      this.panel.setLayout(new GridLayout(1, false));
      this.waveform = new WaveformView2(this.panel);
      SwtUtils.fillBoth(this.waveform);
      SwtUtils.setHeightHint(this.waveform, 160);
      OverviewBar overview = new OverviewBar(this.panel);
      SwtUtils.fillHorizontal(overview);
      SwtUtils.setHeightHint(overview, 6);
      this.waveform.setPositionListener(overview);
      this.panel.pack();
   }

   public final void loadAudio(AudioProcessor processor) {
      this.waveform.load(this.player, processor);
      // After a load, the view starts at zoom 10 and is redrawn.
      this.waveform.setZoom(10);
      this.waveform.redraw();
   }

   public final void seekTo(int position) {
      // The cursor takes the raw byte position; only the marker is converted.
      this.waveform.setCursor(position);
      // Without an engine the marker stays at 0.
      int marker = 0;
      AudioEngine engine;
      if ((engine = this.player.getTimer()) != null) {
         // byte position to milliseconds
         marker = (int)(position * 1000L / (engine.getSampleRate() * engine.getFrameSize()));
      }

      this.waveform.setPlaybackMarker(marker);
   }

   public final Control getControl() {
      return this.panel;
   }

   public final void addLoopListener(LoopListener listener) {
      this.waveform.setLoopListener(listener);
   }

   public final void setStartOffset(int offset) {
      this.waveform.setSelectionStart(offset);
   }

   public final void setEndOffset(int offset) {
      this.waveform.setSelectionEnd(offset);
   }

   public final void refreshWaveform() {
      this.waveform.clearSelection();
   }

   public final void updateEnabled() {
      boolean hasAudio = this.player.getAudioFile() != null;
      this.waveform.setEnabled(hasAudio);
   }

}
