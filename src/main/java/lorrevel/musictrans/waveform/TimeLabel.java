/*
 * Draws a playback time as minutes, seconds and tenths on a button background. The constructor
 * sizes the bounds once from the text 000:00.0 plus 8 pixels, measured with a temporary GC on the
 * parent canvas, and drawTime redraws background and text into those bounds on each call.
 */
package lorrevel.musictrans.waveform;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import lorrevel.core.swt.SwtUtils;
import lorrevel.musictrans.Theme;

public final class TimeLabel {
  lorrevel.core.swt.ImageAsset background;
  lorrevel.core.swt.controls.TextLabel label;
  Rectangle bounds = new Rectangle(0, 0, 0, 0);

  public TimeLabel(lorrevel.core.swt.CustomCanvas parent) {
    background = lorrevel.core.swt.ImageAsset.load("button");
    label = new lorrevel.core.swt.controls.TextLabel();
    label.setText("000:00.0");
    label.setFont(SwtUtils.createFont(Theme.fontName, Theme.smallIconSize, SWT.NORMAL));
    GC gc = new GC(parent);
    Point point = label.computeSize(gc);
    bounds.width = point.x + 8;
    bounds.height = point.y + 8;
    gc.dispose();
  }

  public final void drawTime(GC gc, int pMsecs) {
    background.draw(gc, bounds.x, bounds.y, bounds.width, bounds.height);
    int tenths = (pMsecs % 1000) / 100;
    int seconds = pMsecs / 1000;
    int secs = seconds % 60;
    // Minutes wrap at 60, so hours are dropped; 125430 ms gives minutes 2, seconds 5 and tenths 4.
    int minutes = (seconds / 60) % 60;
    label.setText(
      lorrevel.core.TextUtils.leftPad(String.valueOf(minutes), 2) + ":" + lorrevel.core.TextUtils.leftPad(String.valueOf(secs), 2) + "." + tenths);
    this.label.draw(gc, bounds.x, bounds.y, bounds.width, bounds.height);
  }
}
