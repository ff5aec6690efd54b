/*
 * Turns a menu item selection into opening one of three effect dialogs on the effects panel, then
 * refreshes the player's views.
 */
package lorrevel.musictrans.effects;

import org.eclipse.swt.widgets.Widget;

import lorrevel.core.ui.SelectionHandler;
import lorrevel.musictrans.MainController;

final class MenuActionListener extends SelectionHandler {

   private MainController player;
   private EffectsPanel panel;

   MenuActionListener(EffectsPanel panel, MainController player) {
      this.panel = panel;
      this.player = player;
   }

   public final void onSelected(Widget widget) {
      // map the item id to its action
      int action = MenuItems.ids()[(Integer)widget.getData("id")];
      // The looked-up action, less one, indexes MenuItemSwitch.map; entries 1 to 3 open a dialog,
      // any other value opens nothing, and the views refresh either way.
      switch(MenuItemSwitch.map[action - 1]) {
      case 1:
         this.panel.openVoiceRemoval();
         break;
      case 2:
         this.panel.openSurround();
         break;
      case 3:
         this.panel.openEqualizer();
         break;
      default:
         break;
      }

      this.player.refreshViews();
   }
}
