package lorrevel.musictrans.effects;

import org.eclipse.swt.widgets.Widget;

import lorrevel.core.swt.WidgetAction;
import lorrevel.musictrans.MainController;

final class MenuActionListener extends WidgetAction {

   private MainController player;
   private EffectsPanel panel;

   MenuActionListener(EffectsPanel panel, MainController player) {
      this.panel = panel;
      this.player = player;
   }

   public final void onAction(Widget widget) {
      // map the item id to its action
      int action = MenuItems.ids()[(Integer)widget.getData("id")];
      // Translates the item's id to a case number. Unmapped cases do nothing but still refresh the
      // views.
      switch(MenuItemSwitch.map[action - 1]) {
      case 1:
         EffectsPanel.onFirstMenuItem(this.panel);
         break;
      case 2:
         EffectsPanel.onSecondMenuItem(this.panel);
         break;
      case 3:
         EffectsPanel.onThirdMenuItem(this.panel);
         break;
      default:
         break;
      }

      this.player.refreshViews();
   }
}
