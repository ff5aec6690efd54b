/*
 * Forwards every preamp slider change, whether made by the user or not, to the equalizer dialog's
 * setPreamp.
 */
package lorrevel.musictrans.effects;

import lorrevel.core.swt.widgets.Slider;
import lorrevel.core.swt.widgets.SliderListener;

final class PreampSliderListener implements SliderListener {

   private EqualizerDialog dialog;

   PreampSliderListener(EqualizerDialog dialog) {
      this.dialog = dialog;
   }

   public final void onValueChanged(Slider slider, int value, boolean byUser) {
      this.dialog.setPreamp(value);
   }
}
