/*
 * Task, posted by MeterRedrawThread, that pushes the native peak level into the equalizer's meter
 * and redraws it.
 */
package lorrevel.musictrans.effects;

import lorrevel.musictrans.NativeInterface;

final class MeterUpdater implements Runnable {

   private EqualizerDialog dialog;

   MeterUpdater(EqualizerDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void run() {
      this.dialog.meter.setLevel(NativeInterface.dspGetMaxLevel());

      // Only redraw is guarded; an exception from it is dropped, while one from setLevel is not.
      try {
         this.dialog.meter.redraw();
      } catch (Exception ignored) {
         ;
      }
   }
}
