/*
 * Draws and hit-tests two side-by-side image buttons inside zoomBounds, which the owner
 * repositions before each draw. Button 1 sits at the left edge of the bounds and button 2 one
 * button width plus 4 pixels to its right. getButtonBounds reuses one Rectangle, so its result
 * holds only until the next call. Mouse down marks the button under the pointer as pressed and
 * release clears both. handleClick forwards the hit to stepListener, which must be set before
 * clicks arrive.
 */
package lorrevel.musictrans.waveform;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

import lorrevel.core.swt.CustomCanvas;
import lorrevel.core.swt.ImageAsset;
import lorrevel.musictrans.Theme;

public final class ZoomControls {
  private CustomCanvas owner;
  ImageAsset zoomInButton;
  ImageAsset zoomOutButton;

  ImageAsset zoomInIcon;
  ImageAsset zoomOutIcon;

  /**
   * Two buttons plus a 4-pixel gap; e.g. a buttonSize of 32 gives a width of 68.
   */
  Rectangle zoomBounds = new Rectangle(0,0,(Theme.buttonSize<<1)+4, Theme.buttonSize);

  private Rectangle buttonBounds = new Rectangle(0,0,Theme.buttonSize,Theme.buttonSize);

  StepListener stepListener;

  public ZoomControls(CustomCanvas owner) {
    this.owner = owner;
    this.zoomOutButton = ImageAsset.load("button");
    this.zoomInButton = ImageAsset.load("button");
    this.zoomOutIcon = ImageAsset.load("images/zoomout.png");
    this.zoomInIcon = ImageAsset.load("images/zoomin.png");
  }

  public final void draw(GC gc) {
    Rectangle r = getButtonBounds(1);
    drawButton(gc, r.x, r.y, zoomOutButton, zoomOutIcon);

    r = getButtonBounds(2);
    drawButton(gc, r.x, r.y, zoomInButton, zoomInIcon);

  }

  private static void drawButton(GC gc, int x, int y, ImageAsset button, ImageAsset icon) {
    int bs = Theme.buttonSize;
    int p = Theme.padding;

    button.draw(gc,x,y,bs,bs);
    // The icon is inset by Theme.padding on every side of the button.
    icon.draw(gc,x+p, y+p, bs-(p<<1), bs-(p<<1));
  }


  /**
   * Any n other than 1 or 2 returns the rectangle as the last call left it.
   */
  private Rectangle getButtonBounds(int n) {
    switch(n) {
      case 1:
        buttonBounds.x = zoomBounds.x;
        buttonBounds.y = zoomBounds.y;
        break;
      case 2:
        buttonBounds.x = zoomBounds.x + Theme.buttonSize + 4;
        buttonBounds.y = zoomBounds.y;
        break;

    }
    return buttonBounds;
  }

  /**
   * Returns 1 or 2 for the button under the point, or 0 for neither.
   */
  private int hitTest(int x, int y) {
    Rectangle r = getButtonBounds(1);
    if(r.contains(x,y)) return 1;

    r = getButtonBounds(2);
    if(r.contains(x,y)) return 2;

    return 0;
  }

  private void setPressed(int button, boolean state) {
    ImageAsset b = (button == 1) ? zoomOutButton : zoomInButton;
    ImageAsset icon = (button == 1) ? zoomOutIcon : zoomInIcon;
    // The button and its icon get the same state flag, and the owner repaints to show it.
    b.setState(3,state);
    icon.setState(3,state);
    owner.redraw();
  }

  public final void onMouseDown(MouseEvent e) {
    int hit = hitTest(e.x, e.y);
    if(hit != 0) setPressed(hit,true);
  }

  public final void releaseButtons() {
    setPressed(1,false);
    setPressed(2, false);
  }

  public final boolean handleClick(MouseEvent e) {
    int hit = hitTest(e.x, e.y);
    if(hit == 0) return false;

    // Button 1 steps forward and button 2 steps backward in zoom.
    switch(hit) {
      case 1:
        stepListener.onStepForward();
        break;
      case 2:
        stepListener.onStepBackward();
        break;
    }
    return true;
  }
}
