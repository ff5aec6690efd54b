/*
 * Records the chosen equalizer preset index on the dialog and, for any entry but the first, moves
 * each band slider to that preset's value.
 */
package lorrevel.musictrans.effects;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import lorrevel.core.swt.widgets.ComboBox;
import lorrevel.core.swt.widgets.Slider;
import lorrevel.musictrans.audio.EqualizerPresets;

final class EqPresetListener implements Listener {

   private ComboBox presetCombo;
   private Slider[] bandSliders;
   private EqualizerDialog dialog;

   EqPresetListener(EqualizerDialog dialog, ComboBox presetCombo, Slider[] bandSliders) {
      this.dialog = dialog;
      this.presetCombo = presetCombo;
      this.bandSliders = bandSliders;
   }

   public final void handleEvent(Event event) {
      this.dialog.presetIndex = this.presetCombo.getSelectionIndex();
      if (this.dialog.presetIndex != 0) {
         // Combo entries sit one ahead of the preset table, because open() lists "Custom" first.
         float[] values = EqualizerPresets.getValues(this.dialog.presetIndex - 1);

         for(int band = 0; band < values.length; ++band) {
            // A preset value of 1.0 becomes slider value 80, which applyBandGain turns into 0 dB.
            this.bandSliders[band].setValue((int)(values[band] * 80.0F), true, false);
         }
      }

   }
}
