/*
 * Runnable that sets a TrackInfoPanel's info label text and cover image from values captured at
 * construction.
 */
package lorrevel.musictrans.effects;

import org.eclipse.swt.graphics.Image;

final class LabelUpdater implements Runnable {

   private String text;
   private Image image;
   private TrackInfoPanel panel;

  LabelUpdater(TrackInfoPanel panel, String text, Image image) {
      this.panel = panel;
      this.text = text;
      this.image = image;
   }

   @Override
   public final void run() {
      this.panel.infoLabel.setText(this.text);
      this.panel.updateCover(this.image);
   }
}
