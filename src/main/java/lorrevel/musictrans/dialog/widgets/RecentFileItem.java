/*
 * Shows one recent track as a row: a 48-pixel cover on the left with the title and artist beside
 * it, painted over a background image. setTrack swaps in the track and its cover, onPaint lays out
 * image and text from the panel padding and Theme sizes, and onDispose frees the paints and
 * whatever cover the item holds. setTrack has to run before the first paint, since onPaint reads
 * the title and artist from the track.
 */
package lorrevel.musictrans.dialog.widgets;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import lorrevel.core.swt.SwtUtils;
import lorrevel.musictrans.Theme;
import lorrevel.musictrans.audio.AudioFile;

public final class RecentFileItem extends lorrevel.core.swt.panels.Panel {
  private AudioFile track;
  private lorrevel.core.swt.Paint titlePaint;
  private lorrevel.core.swt.Paint artistPaint;
  private lorrevel.core.swt.Paint footerPaint;
  private Image coverImage;

  public RecentFileItem(Composite aParent) {
    super(aParent, 8);
    setBackgroundImage(lorrevel.core.swt.ImageAsset.load("recent_bg"));
    titlePaint = new lorrevel.core.swt.Paint("#C0FFFFFF");
    artistPaint = new lorrevel.core.swt.Paint("#C0FFFFFF");
    footerPaint = new lorrevel.core.swt.Paint("#C0FFFFFF");
    titlePaint.setFont(Theme.fontName, Theme.labelSize, SWT.BOLD);
    artistPaint.setFont(Theme.fontName, Theme.tinySize, SWT.NORMAL);
    footerPaint.setFont(Theme.fontName, Theme.subtitleSize, SWT.NORMAL);
    setPadding(Theme.gapWidth);
  }

  public final void setTrack(AudioFile aTrack) {
    track = aTrack;
    // The item owns its cover image, so the previous one, fallback icon included, is disposed
    // before it is replaced.
    if (coverImage != null) coverImage.dispose();
    coverImage = track.getCover();
    // fall back to the application icon when the track has no cover
    if (coverImage == null) try {
      coverImage = SwtUtils.loadImage(Display.getCurrent(), "res/images/musictrans_64.png");
    } catch (IOException ex) {
      // If the icon cannot be loaded either, coverImage stays null and onPaint draws text only.
      ex.printStackTrace();
    }
  }

  @Override
  protected final void onPaint(PaintEvent pEvent) {
    super.onPaint(pEvent);
    GC gc = pEvent.gc;
    gc.setAlpha(255);
    if (coverImage != null) {
      gc.drawImage(
        coverImage,
        0,
        0,
        coverImage.getBounds().width,
        coverImage.getBounds().height,
        padding.x,
        padding.y,
        48,
        48);
    }
    // Text starts right of the 48-pixel cover plus Theme.spacing, and gets whatever content width
    // is left after that x.
    int textX = padding.x + 48 + Theme.spacing;
    int textWidth = getContentWidth() - textX;
    String titleText = SwtUtils.fitText(gc, textWidth, track.getTitle());
    int titleY = padding.y + Theme.marginSize;
    titlePaint.apply(gc);
    gc.drawText(titleText, textX, titleY, true);
    String artistText = SwtUtils.fitText(gc, textWidth, track.getArtist());
    // The artist line sits below the title by the title's measured height plus Theme.borderWidth.
    int artistY = titleY + (gc.stringExtent(titleText).y + Theme.borderWidth);
    artistPaint.apply(gc);
    gc.drawText(artistText, textX, artistY, true);
  }

  public final int getPreferredHeight() {
    // Cover height plus top and bottom padding; with padding 8 this is 64.
    return (padding.y << 1) + 48;
  }

  public final int getPreferredWidth() {
    return (padding.x << 1) + Theme.spacing + 384;
  }

  @Override
  protected final void onDispose() {
    titlePaint.dispose();
    artistPaint.dispose();
    footerPaint.dispose();
    if (coverImage != null) coverImage.dispose();
  }
}
