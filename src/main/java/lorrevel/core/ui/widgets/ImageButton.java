package lorrevel.core.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

import lorrevel.core.swt.CustomCanvas;
import lorrevel.core.swt.ImageAsset;
import lorrevel.core.swt.Paint;

/**
 * Button showing an image from res/images/ over its style fill; brighter when pressed or on.
 */
public class ImageButton extends CustomCanvas {
	private ImageAsset image;
	private Paint style;

	public ImageButton(Composite parent) {
		super(parent, SWT.NONE);
	}

	/** A file under res/images/, e.g. "ic_folder_white_36dp.png". */
	public void setImage(String fileName) {
		// The button owns its image, so the previous asset is disposed before the new one is
		// loaded.
		if (image != null)
			image.dispose();
		image = ImageAsset.load("images/" + fileName);
		refresh();
	}

	public void setStyle(Paint style) {
		this.style = style;
		refresh();
	}

	@Override
	protected void onPaint(PaintEvent e) {
		fillButton(this, e.gc, style);
		// Alpha is set after the fill, so a disabled button (alpha 90 of 255) dims only its image.
		e.gc.setAlpha(isEnabled() ? 255 : 90);
		if (image != null)
			image.draw(e.gc, padding.x, padding.y, getContentWidth(), getContentHeight());
	}

	@Override
	protected void onDispose() {
		if (image != null)
			image.dispose();
	}

	/** Rounded fill in the style, lightened while state 3 (pressed) or 1 (on) is set. */
	static void fillButton(CustomCanvas button, GC gc, Paint style) {
		if (style == null)
			return;
		Point size = button.getSize();
		style.apply(gc);
		gc.fillRoundRectangle(0, 0, size.x, size.y, 8, 8);
		if (button.getState(3) || button.getState(1)) {
			gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
			// Pressed (110) lightens more than on (60) and wins when both states are set.
			gc.setAlpha(button.getState(3) ? 110 : 60);
			gc.fillRoundRectangle(0, 0, size.x, size.y, 8, 8);
		}
		// Restores full alpha so later drawing on this GC is not left translucent.
		gc.setAlpha(255);
	}
}
