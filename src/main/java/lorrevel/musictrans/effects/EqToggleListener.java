/*
 * Switches the native equalizer on or off to match the toggle, stores that state on the dialog and
 * refreshes the player's views.
 */
package lorrevel.musictrans.effects;

import org.eclipse.swt.widgets.Widget;

import lorrevel.core.ui.SelectionHandler;
import lorrevel.core.swt.widgets.ToggleButton;
import lorrevel.musictrans.NativeInterface;

final class EqToggleListener extends SelectionHandler {

   private ToggleButton toggle;
   private EqualizerDialog dialog;

   EqToggleListener(EqualizerDialog dialog, ToggleButton toggle) {
      this.dialog = dialog;
      this.toggle = toggle;
   }

   public final void onSelected(Widget widget) {
      boolean enabled = this.dialog.enabled = this.toggle.isSelected();
      NativeInterface.dspEQEnable(enabled? 1 : 0);
      // When enabled, the stored preamp gain is sent with negatives raised to 0; when disabled, a
      // gain of 1.0 is sent.
      NativeInterface.dspSetPreamp(enabled?(this.dialog.preampGain < 0.0F? 0.0F : this.dialog.preampGain) : 1.0F);
      this.dialog.player.refreshViews();
   }
}
