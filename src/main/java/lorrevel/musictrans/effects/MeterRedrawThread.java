/*
 * Background thread that posts the meter update task through the meter's runAsync about thirty
 * times a second until the dialog shell is disposed.
 */
package lorrevel.musictrans.effects;

import org.eclipse.swt.widgets.Shell;

final class MeterRedrawThread extends Thread {

   private Shell shell;
   private Runnable task;
   private EqualizerDialog dialog;


   MeterRedrawThread(EqualizerDialog dialog, Shell shell, Runnable task) {
      this.dialog = dialog;
      this.shell = shell;
      this.task = task;
   }

   @Override
   public final void run() {
      while(!this.shell.isDisposed()) {
         this.dialog.meter.runAsync(this.task);

         try {
            Thread.sleep(33L);
         } catch (InterruptedException ignored) {
            ;
         }
      }

   }
}
