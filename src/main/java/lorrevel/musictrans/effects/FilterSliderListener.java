package lorrevel.musictrans.effects;

import lorrevel.core.swt.widgets.ComboBox;
import lorrevel.core.swt.widgets.Slider;
import lorrevel.core.swt.widgets.SliderListener;
import lorrevel.musictrans.audio.AudioEngine;

/**
 * Routes slider moves in the voice removal dialog. The top slider drives gain, and the other two
 * set the low and high cut of the bandpass filter.
 */
final class FilterSliderListener implements SliderListener {

   private ComboBox presetCombo;
   private VoiceRemovalDialog dialog;

   FilterSliderListener(VoiceRemovalDialog dialog, ComboBox presetCombo) {
      this.dialog = dialog;
      this.presetCombo = presetCombo;
   }

   public final void onValueChanged(Slider slider, int value, boolean byUser) {
      // a manual change switches the preset back to "Custom"
      if (byUser) {
         this.presetCombo.select(0);
      }

      if (slider == this.dialog.gainSlider) {
         this.dialog.gain = value;
         if (this.dialog.player.getTimer() != null) {
            // Maps the 0-100 slider value to a 0.0-1.0 gain, for example 75 gives 0.75.
            AudioEngine.setGain(value / 100.0F);
         }
      } else if (slider == this.dialog.lowCutSlider) {
         this.dialog.setLowCut(value);
      } else if (slider == this.dialog.highCutSlider) {
         this.dialog.setHighCut(value);
      }
   }
}
