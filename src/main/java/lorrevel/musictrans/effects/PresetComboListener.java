/*
 * Stores the chosen voice removal preset index on the dialog and moves the cut sliders to that
 * preset's values.
 */
package lorrevel.musictrans.effects;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import lorrevel.core.swt.widgets.ComboBox;
import lorrevel.core.swt.widgets.Slider;

/**
 * Applies a voice removal preset to the low-cut and high-cut sliders. Index 0 ("Custom") leaves the
 * sliders as they are.
 */
final class PresetComboListener implements Listener {

   private ComboBox presetCombo;
   private VoiceRemovalDialog dialog;

   PresetComboListener(VoiceRemovalDialog dialog, ComboBox presetCombo) {
      this.dialog = dialog;
      this.presetCombo = presetCombo;
   }

   public final void handleEvent(Event event) {
      this.dialog.presetIndex = this.presetCombo.getSelectionIndex();
      if (this.dialog.presetIndex != 0) {
         Slider[] sliders = new Slider[]{this.dialog.lowCutSlider, this.dialog.highCutSlider};
         // PRESET_BANDS has no "Custom" row, so the combo index is shifted down by one.
         float[] bands = VoiceRemovalDialog.PRESET_BANDS[this.dialog.presetIndex - 1];

         for(int index = 0; index < bands.length; ++index) {
            // Scales by 50: "Male Voice" {0.4, 0.3} sets the low-cut slider to 20 and the high-cut
            // slider to 15.
            sliders[index].setValue((int)(bands[index] * 50.0F), true, false);
         }
      }

   }
}
