/*
 * Draws a compact strip showing which part of the whole track is visible and where the playback
 * cursor sits. setView stores three ratios and asks for a repaint. onPaint draws into an offscreen
 * buffer: a background, a filled span for the visible part and a vertical cursor line. It then
 * copies the buffer to the screen. The Paint objects and the buffer created in the constructor are
 * released in onDispose.
 */
package lorrevel.musictrans.waveform;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;

import lorrevel.core.swt.CustomCanvas;
import lorrevel.core.swt.OffscreenBuffer;
import lorrevel.core.swt.Paint;

public final class OverviewBar extends CustomCanvas {

  public OverviewBar(Composite parent) {
    super(parent,SWT.NO_BACKGROUND);
    this.backgroundPaint = new Paint("#60363A36");
    this.fillPaint = new Paint("#60A1AAA1");
    this.linePaint = new Paint("#F0F9E2B6");


    linePaint.setLineWidth(2);
    buffer = new OffscreenBuffer(getDisplay());
  }


	protected final void onPaint(PaintEvent pe) {
    int width = getContentWidth();
    int height = getContentHeight();

    GC gc = buffer.begin(width, height);

    int top = padding.y;
    int left = padding.x;

    backgroundPaint.apply(gc);
    gc.fillRectangle(left, top, width, height);


    // Ratios are fractions of the content width; e.g. viewStart 0.25 and viewWidth 0.5 on a
    // 200-pixel strip fill 100 pixels starting 50 pixels in.
    int pixels = (int) (viewWidth * width);
    int offset = (int)(viewStart*width);
    fillPaint.apply(gc);
    gc.fillRectangle(left + offset, top, pixels, height);

    int xcursor = (int)(cursorRatio * width);
    linePaint.apply(gc);
    gc.drawLine(left + xcursor, top, left + xcursor, top + height);



    buffer.paintTo(pe.gc);
  }


  private float viewStart = 0;
  private Paint backgroundPaint;
  private float viewWidth = 1;
  private float cursorRatio = 0;
  private Paint fillPaint;
  private Paint linePaint;

  private OffscreenBuffer buffer;

  /**
   * Values are fractions of the track; they are stored as given without clamping, so anything
   * outside 0..1 is drawn past the strip's edges.
   */
  public final void setView(float viewStart, float viewWidth, float cursor) {
    this.viewStart = viewStart;
    this.viewWidth = viewWidth;
    this.cursorRatio = cursor;
    try {
      redraw();
    } catch (SWTException e) {
      // redraw can fail once the widget is disposed
    }
  }

  @Override
  protected final void onDispose() {
    backgroundPaint.dispose();
    fillPaint.dispose();
    linePaint.dispose();
    buffer.dispose();
  }
}
