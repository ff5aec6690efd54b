package lorrevel.core.swt.panels;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

import lorrevel.core.swt.CustomCanvas;
import lorrevel.core.swt.ImageAsset;

/**
 * Canvas whose onPaint draws a background ImageAsset stretched over it; subclasses draw on top
 * after calling super.onPaint.
 */
public class Panel extends CustomCanvas {
	private ImageAsset background;

	public Panel(Composite parent, int style) {
		super(parent, style);
	}

	protected void setBackgroundImage(ImageAsset image) {
		background = image;
		refresh();
	}

	@Override
	protected void onPaint(PaintEvent e) {
		if (background == null)
			return;
		Rectangle area = getClientArea();
		e.gc.setAlpha(255);
		// The asset carries the pressed look, so it copies this canvas's bit 3 before every draw.
		background.setState(3, getState(3));
		// Stretched to the whole client area, ignoring padding.
		background.draw(e.gc, 0, 0, area.width, area.height);
	}
}
