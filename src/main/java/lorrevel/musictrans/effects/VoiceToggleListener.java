package lorrevel.musictrans.effects;

import org.eclipse.swt.widgets.Widget;

import lorrevel.core.swt.WidgetAction;
import lorrevel.core.swt.widgets.ToggleButton;

/**
 * Sends the toggle's selected state to the voice removal dialog whenever the toggle is pressed.
 */
final class VoiceToggleListener extends WidgetAction {

   private ToggleButton toggle;
   private VoiceRemovalDialog dialog;

   VoiceToggleListener(VoiceRemovalDialog dialog, ToggleButton toggle) {
      this.dialog = dialog;
      this.toggle = toggle;
   }

   public final void onAction(Widget widget) {
      this.dialog.setVoiceRemoval(this.toggle.isSelected());
   }
}
