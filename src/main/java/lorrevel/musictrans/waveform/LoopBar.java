/*
 * Draws and drags the loop start and end handles over a host canvas that does the painting and
 * passes in mouse events. Positions are kept as block indexes of AudioBuffer.blockSize and mapped
 * to pixels through the shared scale and offset. A drag needs onMouseDown on a handle first, then
 * onMouseMove updates it, and onMouseUp reports the new position to the LoopListener in the units
 * setStartPosition takes. Handle ids are 2 for start and 3 for end, and dragState 1 means no drag.
 */
package lorrevel.musictrans.waveform;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

import lorrevel.musictrans.audio.AudioBuffer;

public class LoopBar {
  private int handleHalfWidth = 0;
  private int handleHeight = 0;
  private lorrevel.core.swt.Paint startPaint;
  private lorrevel.core.swt.Paint endPaint;
  /**
   * Block index of the loop start, or -1 when unset; endPosition follows the same rule.
   */
  private int startPosition = -1;
  private int endPosition = -1;
  private int offset = 0;
  private float scale = 1.0F;
  private int dragState = 1;
  private LoopListener listener = null;
  private lorrevel.core.swt.ImageAsset startHandleImage;
  private lorrevel.core.swt.ImageAsset endHandleImage;
  private lorrevel.core.swt.CustomCanvas host;

  public LoopBar(lorrevel.core.swt.CustomCanvas aHost) {
    host = aHost;
    handleHalfWidth = 40;
    handleHeight = 30;
    startPaint = new lorrevel.core.swt.Paint("#F0A86A84");
    startPaint.setLineWidth(2);
    endPaint = new lorrevel.core.swt.Paint("#F0826A93");
    endPaint.setLineWidth(2);
    startHandleImage = lorrevel.core.swt.ImageAsset.load("loop_handle_start");
    endHandleImage = lorrevel.core.swt.ImageAsset.load("loop_handle_end");
  }

  public final void draw(GC pGC) {
    int width = host.getContentWidth();
    int height = host.getContentHeight();
    drawHandle(
      pGC,
      getHandlePosition(2),
      0,
      0,
      width,
      height,
      2);
    drawHandle(
      pGC,
      getHandlePosition(3),
      0,
      0,
      width,
      height,
      3);
  }

  private int getHandlePosition(int pHandle) {
    int i;
    if ((i =
      pHandle == 2
        ? startPosition
        : endPosition) ==
      -1) return -1;
    // Inverse of pixelToOffset: with scale 2 and offset 10, block 100 maps to pixel 40, and pixel
    // 40 maps back to block 100.
    return (int) (i / scale - offset);
  }

  private int pixelToOffset(float pX) {
    int i;
    // Pixels left of the scrolled start clamp to block 0.
    if ((i = (int) ((offset + pX) * scale)) < 0) return 0;
    return i;
  }

  // the start handle hangs from the top, the end handle sits on the bottom
  private Rectangle handleBounds(int pHandle, int pX, int pHeight) {
    boolean flag = pHandle == 2;
    int top;
    // The start handle reaches 80% of the half width left of its line and the end handle 80%
    // right; at x 100 the start handle spans 68 to 108, 41 pixels wide.
    int left = (int) (pX - handleHalfWidth * (flag ? 0.8 : 0.2));
    int right = (int) (pX + handleHalfWidth * (flag ? 0.2 : 0.8));
    top = flag ? 0 : pHeight - handleHeight;
    return new Rectangle(left, top, right - left + 1, handleHeight);
  }

  private void drawHandle(
    GC pGC,
    int pX,
    int pTop,
    int pLeft,
    int pWidth,
    int pHeight,
    int pHandle) {
    // Skips unset handles, which report -1, and handles scrolled off either side, allowing half
    // the half width past the right edge.
    if (pX < 0 || pX > pWidth + handleHalfWidth / 2) return;
    lorrevel.core.swt.Paint paint;
    (paint = pHandle == 2 ? startPaint : endPaint)
      .apply(pGC);
    pGC.drawLine(pX + pTop, pTop, pX + pTop, pHeight + pTop);
    lorrevel.core.swt.ImageAsset image =
      pHandle == 2 ? startHandleImage : endHandleImage;
    Rectangle rectangle = handleBounds(pHandle, pX, pHeight);
    image.draw(
      pGC,
      rectangle.x,
      rectangle.y,
      rectangle.width,
      rectangle.height);
  }

  public final void setOffset(int pOffset) {
    offset = pOffset;
    host.refresh();
  }

  public final void setScale(float pScale) {
    // Unlike setOffset this does not refresh the host, so the new scale shows at the next repaint.
    scale = pScale;
  }

  public final void setStartPosition(int pPosition) {
    // Integer division drops any remainder past the last whole block.
    startPosition = pPosition / AudioBuffer.blockSize;
    host.refresh();
  }

  public final void setEndPosition(int pPosition) {
    endPosition = pPosition / AudioBuffer.blockSize;
    host.refresh();
  }

  public final void reset() {
    startPosition = -1;
    endPosition = -1;
    host.refresh();
  }

  public final boolean onMouseDown(MouseEvent pEvent) {
    int x = pEvent.x;
    int y = pEvent.y;
    int height = host.getContentHeight();
    Rectangle r =
      handleBounds(
        2,
        getHandlePosition(2),
        height);
    // The start handle is tested first, so it wins where the two handles overlap.
    if (startPosition != -1 && r.contains(x, y))
      dragState =
        2;
    else if (endPosition != -1 && handleBounds(
      3,
      getHandlePosition(3),
      height)
      .contains(x, y))
      dragState = 3;
    else dragState = 1;
    if (dragState != 1) {
      return true;
    } else {
      return false;
    }
  }

  public final boolean onMouseMove(MouseEvent pEvent) {
    if (dragState == 1)
      return false;
    if (dragState == 2) {
      int i;
      // The start only moves while it stays strictly before the end, keeping the loop at least one
      // block long; the end branch mirrors this.
      if ((i = pixelToOffset((float) pEvent.x)) < endPosition ||
        endPosition ==
          -1) {
        startPosition = i;
        host.redraw();
      }
    } else if (dragState == 3) {
      int j;
      if ((j = pixelToOffset((float) pEvent.x)) > startPosition ||
        startPosition ==
          -1) {
        endPosition = j;
        host.redraw();
      }
    }
    return true;
  }

  public final boolean onMouseUp() {
    if (dragState == 1)
      return false;
    if (dragState == 2)
      listener.onStartChanged(startPosition * AudioBuffer.blockSize);
    else
      listener.onEndChanged(endPosition * AudioBuffer.blockSize);
    dragState = 1;
    return true;
  }

  public final void setListener(LoopListener pListener) {
    listener = pListener;
  }
}
