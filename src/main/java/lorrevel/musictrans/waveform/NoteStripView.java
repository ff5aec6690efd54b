/*
 * Draws a six-octave piano keyboard of 42 white keys and their black keys, lighting each key and
 * showing its letter as its level rises. setLevels copies 72 semitone levels and marks the view
 * dirty; onPaint rebuilds the offscreen buffer only when dirty and otherwise copies the last
 * image, so keys change only after new levels arrive.
 */
package lorrevel.musictrans.waveform;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

import lorrevel.musictrans.Theme;

public class NoteStripView extends lorrevel.core.swt.CustomCanvas {
  private lorrevel.core.swt.Paint backgroundPaint;
  private lorrevel.core.swt.Paint gridPaint;
  private lorrevel.core.swt.Paint blackKeyPaint;
  /**
   * One level per semitone, six octaves of 12, indexed octave * 12 + semitone.
   */
  private float[] levels = new float[72];
  private lorrevel.core.swt.Paint whiteKeyPaint;
  private lorrevel.core.swt.Paint textPaint;
  private int gap;
  private lorrevel.core.swt.OffscreenBuffer buffer;
  private boolean dirty = true;
  private static String[] noteNames;

  static {
    noteNames = new String[] { "C", "D", "E", "F", "G", "A", "B" };
  }

  public NoteStripView(Composite aParent) {
    super(aParent, SWT.NO_BACKGROUND);
    buffer = new lorrevel.core.swt.OffscreenBuffer(getDisplay());
    gap = 4;
    backgroundPaint = new lorrevel.core.swt.Paint("#FFFFFFFF");
    gridPaint = new lorrevel.core.swt.Paint("#FF404040");
    blackKeyPaint = new lorrevel.core.swt.Paint("#FF202020");
    whiteKeyPaint = new lorrevel.core.swt.Paint("#FFFFFFFF");
    blackKeyPaint.setFont(Theme.fontName, 10, SWT.NORMAL);
    whiteKeyPaint.setFont(Theme.fontName, 10, SWT.NORMAL);
    textPaint = new lorrevel.core.swt.Paint("#202020");
  }

  @Override
  protected final void onPaint(PaintEvent pEvent) {
    if (dirty) {
      dirty = false;
      int width = getContentWidth();
      int height = getContentHeight();
      GC gc = buffer.begin(width, height);
      textPaint.apply(gc);
      // This dark fill shows through as the gaps between keys.
      gc.fillRectangle(0, 0, getBounds().width, getBounds().height);
      // 42 keys share the width less 41 gaps; 500 pixels with gap 4 gives keys 8 wide.
      float keyWidth = (width - 41 * gap) / 42F;
      float keyX = padding.x;
      gc.setTextAntialias(SWT.ON);
      for (int i = 0; i < 42; i++) {
        int octave = i / 7;
        int levelIndex;
        // semitone of this white key within its octave
        if ((levelIndex = (i % 7) << 1) > 4) levelIndex--;
        float level;
        // Levels up to 0.1 count as zero, so quiet semitones stay unlit.
        if ((level = levels == null ? 0.0F : levels[octave * 12 + levelIndex] -
          0.1F) <
          0.0F)
          level = 0.0F;
        // Alpha runs from 160 when unlit to 255 at a level of 1.0, which is 0.9 after the offset.
        backgroundPaint.setAlpha((int) (106F * level) + 160);
        backgroundPaint.apply(gc);
        gc.fillRectangle((int) keyX, padding.y, (int) keyWidth, height);
        int alpha;
        // The letter appears only above alpha 64, that is once the offset level passes about 0.25.
        if ((alpha = (int) (255F * level)) > 64) {
          blackKeyPaint.setAlpha(alpha);
          blackKeyPaint.apply(gc);
          drawCentredText(
            gc,
            noteNames[i % 7],
            (int) (keyX + keyWidth / 2.0F),
            padding.y + height - gap);
        }
        keyX += keyWidth + gap;
      }

      // Starts half a key plus half a gap in, so each black key straddles the boundary after its
      // white key.
      float blackX = padding.x + keyWidth / 2.0F + gap / 2;
      for (int i = 0; i < 42; i++) {
        // no black key after E and B
        if (i % 7 != 2 && i % 7 != 6) {
          gridPaint.apply(gc);
          gc.fillRectangle(
            (int) (blackX + gap / 2),
            padding.y,
            (int) (keyWidth - gap),
            height / 2);
          int octave = i / 7;
          int levelIndex;
          // The same mapping plus one: C 1, D 3, F 6, G 8, A 10.
          if ((levelIndex = ((i % 7) << 1) + 1) > 4) levelIndex--;
          float level;
          if ((level =
            levels == null
              ? 0.0F
              : levels[octave * 12 + levelIndex] - 0.1F) <
            0.0F)
            level = 0.0F;
          int alpha;
          if ((alpha = (int) (255F * level)) > 64) {
            whiteKeyPaint.setAlpha(alpha);
            whiteKeyPaint.apply(gc);
            drawCentredText(
              gc,
              noteNames[i % 7],
              (int) (blackX + keyWidth / 2.0F),
              padding.y + height / 2 - gap);
          }
        }
        blackX += keyWidth + gap;
      }
    }
    buffer.paintTo(pEvent.gc);
  }

  private static void drawCentredText(GC pGC, String pStr, int pX, int pY) {
    Point stringExtent;
    stringExtent = pGC.stringExtent(pStr);
    // Centres the text on pX with its bottom edge at pY.
    pGC.drawText(pStr, pX - stringExtent.x / 2, pY - stringExtent.y, true);
  }

  public final void setLevels(float[] pLevels) {
    dirty = true;
    // pLevels needs at least 72 entries; values are copied, so later changes to the caller's array
    // are not seen.
    for (int i = 0; i < levels.length; i++)
      levels[i] = pLevels[i];
  }

  @Override
  protected final void onDispose() {
    backgroundPaint.dispose();
    gridPaint.dispose();
    blackKeyPaint.dispose();
    whiteKeyPaint.dispose();
    textPaint.dispose();
    buffer.dispose();
  }
}
