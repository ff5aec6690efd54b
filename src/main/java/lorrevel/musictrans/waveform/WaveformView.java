/*
 * Plots 72 semitone levels as stems joined by a line, with x positions laid out like the keys of
 * NoteStripView so peaks line up with the keyboard. Each paint draws into an offscreen buffer and
 * copies it; setLevels only copies values, so the caller triggers the repaint.
 */
package lorrevel.musictrans.waveform;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;

import lorrevel.core.swt.SwtUtils;

public final class WaveformView extends lorrevel.core.swt.CustomCanvas {
  private lorrevel.core.swt.Paint linePaint;
  private lorrevel.core.swt.Paint backgroundPaint;
  private lorrevel.core.swt.Paint stemPaint;
  private float[] levels = new float[72];
  private float points[] = new float[levels.length << 2];
  private lorrevel.core.swt.OffscreenBuffer buffer = new lorrevel.core.swt.OffscreenBuffer(getDisplay());
  private int gap = 4;

  public WaveformView(Composite parent) {
    super(parent, SWT.NO_BACKGROUND);
    linePaint = new lorrevel.core.swt.Paint("#FF7260AB");
    linePaint.setLineWidth(2);
    stemPaint = new lorrevel.core.swt.Paint("#407260AB");
    stemPaint.setLineWidth(2);
    backgroundPaint = new lorrevel.core.swt.Paint("#FF000000");
    setBackground(SwtUtils.parseColor("#0000FF"));
    setBackgroundMode(SWT.INHERIT_NONE);
  }

  @Override
  protected final void onPaint(PaintEvent pEvent) {
    int width = getContentWidth();
    int height = getContentHeight();
    GC gc = buffer.begin(width, height);
    backgroundPaint.apply(gc);
    gc.fillRectangle(0, 0, width, height);
    float keyWidth = (width - 41 * gap) / 42F;
    // Level 1.0 reaches 80% of the height: with height 100, level 0.5 gives y 60.
    float maxHeight = height * 0.8F;
    float startX = padding.x + keyWidth / 2.0F;
    float lastX = startX;
    // Seeding the previous point with the first level makes the first segment zero length.
    int lastY = height - (int) (levels[0] * maxHeight);
    float offsetX = 0.0F;
    for (int index = 0; index < levels.length; index++) {
      int x = (int) (startX + offsetX);
      int y = height - (int) (levels[index] * maxHeight);
      stemPaint.apply(gc);
      gc.drawLine(x, y, x, height);
      // Each segment is also stored as four floats: previous x and y, then current x and y.
      points[0 + (index << 2)] = lastX;
      points[1 + (index << 2)] = lastY;
      points[2 + (index << 2)] = x;
      points[3 + (index << 2)] = y;
      linePaint.apply(gc);
      gc.drawLine((int) lastX, lastY, x, y);
      lastX = x;
      lastY = y;
      // E to F and B to C are a full key apart, other semitones half a key
      int step;
      // Twelve steps add ten half keys and two whole keys, seven keys per octave, so 72 levels
      // span the 42 keys.
      if ((step = index % 12) == 4 || step == 11)
        offsetX += keyWidth + gap;
      else offsetX += (keyWidth + gap) / 2.0F;
    }

    buffer.paintTo(pEvent.gc);
  }

  public final void setLevels(float[] pLevels) {
    for (int i = 0; i < levels.length; i++)
      levels[i] = pLevels[i];
  }

  @Override
  protected final void onDispose() {
    super.onDispose();
    backgroundPaint.dispose();
    linePaint.dispose();
    stemPaint.dispose();
    buffer.dispose();
  }
}
