/*
 * Draws a vertical level bar whose colour steps through 25 theme spectrum colours as the level
 * rises, with a line marking where level 1.0 reaches. Each paint renders into an offscreen buffer
 * and copies it to the screen; setLevel only updates the stored level, so the caller must request
 * the repaint.
 */
package lorrevel.musictrans.waveform;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;

import lorrevel.musictrans.Theme;

public class LevelMeterView extends lorrevel.core.swt.CustomCanvas {
  private lorrevel.core.swt.Paint backgroundPaint;
  private lorrevel.core.swt.Paint levelPaints[];
  private lorrevel.core.swt.Paint borderPaint;
  private lorrevel.core.swt.Paint peakPaint;
  private float level;
  private lorrevel.core.swt.OffscreenBuffer buffer;

  public LevelMeterView(Composite aParent) {
    super(aParent, SWT.NO_BACKGROUND);
    levelPaints = new lorrevel.core.swt.Paint[25];
    level = 0.0F;
    buffer = new lorrevel.core.swt.OffscreenBuffer(getDisplay());
    for (int i = 0; i < 25; i++) {
      levelPaints[i] =
        new lorrevel.core.swt.Paint(
          Theme.spectrumColors[i]);
    }

    peakPaint = new lorrevel.core.swt.Paint("#80FFA080");
    peakPaint.setLineWidth(1);
    backgroundPaint = new lorrevel.core.swt.Paint("#383838");
    borderPaint = new lorrevel.core.swt.Paint("#FF000000");
  }

  @Override
  protected final void onPaint(PaintEvent pEvent) {
    int width = getBounds().width;
    int height = getBounds().height;
    GC gc = buffer.begin(width, height);
    backgroundPaint.apply(gc);
    gc.fillRectangle(0, 0, width, height);
    int barWidth = getContentWidth();
    int barHeight = getContentHeight();
    borderPaint.apply(gc);
    gc
      .fillRectangle(padding.x, padding.y, barWidth, barHeight);
    // The colour index is level times 24, so 0.5 picks colour 12; anything from 1.0 up uses the
    // last of the 25 colours.
    if (level >= 1.0F) levelPaints[24].apply(gc);
    else levelPaints[(int) (level * 24F)].apply(gc);
    int fill;
    // Level 1.0 fills 80% of the bar, leaving headroom; the fill is clamped to the bar, so from
    // 1.25 up it is full.
    if ((fill = (int) ((barHeight * 0.8F) * level)) > barHeight) fill = barHeight;
    gc.fillRectangle(padding.x, padding.y + barHeight - fill, barWidth, fill);
    peakPaint.apply(gc);
    // Marks the top of a level 1.0 fill: with a bar height of 100 the line is at y 20 inside the
    // padding.
    int peakY = barHeight - (int) (barHeight * 0.8F);
    gc.drawLine(
      padding.x,
      padding.y + peakY,
      padding.x + barWidth - 1,
      padding.y + peakY);
    buffer.paintTo(pEvent.gc);
  }

  // rises at once, falls back smoothly
  public final void setLevel(float pLevel) {
    if (pLevel > level) {
      level = pLevel;
      return;
    } else {
      // Decays toward a lower input by 20% per call: from 1.0 with input 0 it goes to 0.8, then
      // 0.64.
      level = level * 0.8F + pLevel * 0.2F;
      return;
    }
  }

  @Override
  protected final void onDispose() {
    super.onDispose();
    borderPaint.dispose();
    for (lorrevel.core.swt.Paint paint : levelPaints) {
      paint.dispose();
    }

    peakPaint.dispose();
    backgroundPaint.dispose();
    buffer.dispose();
  }
}
