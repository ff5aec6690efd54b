/*
 * Passes the toggle's selected state to the voice removal dialog on each selection; the dialog
 * stores it, applies it to the engine if there is one and refreshes the views.
 */
package lorrevel.musictrans.effects;

import org.eclipse.swt.widgets.Widget;

import lorrevel.core.ui.SelectionHandler;
import lorrevel.core.swt.widgets.ToggleButton;

final class VoiceToggleListener extends SelectionHandler {

   private ToggleButton toggle;
   private VoiceRemovalDialog dialog;

   VoiceToggleListener(VoiceRemovalDialog dialog, ToggleButton toggle) {
      this.dialog = dialog;
      this.toggle = toggle;
   }

   public final void onSelected(Widget widget) {
      this.dialog.setVoiceRemoval(this.toggle.isSelected());
   }
}
