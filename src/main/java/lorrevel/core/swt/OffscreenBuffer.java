package lorrevel.core.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * An image kept between paints: begin gives a GC on it, paintTo copies it to the screen.
 */
public final class OffscreenBuffer {
	private Display display;
	private Image image;
	private GC gc;

	public OffscreenBuffer(Display d) {
		display = d;
	}

	/** A GC on a cleared w x h image; paintTo releases it. */
	public GC begin(int w, int h) {
		// Clamped to 1 because SWT cannot create an image with a zero or negative size.
		w = Math.max(1, w);
		h = Math.max(1, h);
		// A GC left from a begin without paintTo is released first.
		if (gc != null)
			gc.dispose();
		Rectangle r = image == null ? null : image.getBounds();
		// Reallocated only when the size changes.
		if (r == null || r.width != w || r.height != h) {
			if (image != null)
				image.dispose();
			image = new Image(display, w, h);
		}
		gc = new GC(image);
		gc.setBackground(display.getSystemColor(SWT.COLOR_BLACK));
		gc.fillRectangle(0, 0, w, h);
		return gc;
	}

	/** Copies the image as last drawn; painting may skip begin when nothing changed. */
	public void paintTo(GC target) {
		if (gc != null) {
			gc.dispose();
			gc = null;
		}
		if (image != null)
			target.drawImage(image, 0, 0);
	}

	public void dispose() {
		if (gc != null)
			gc.dispose();
		if (image != null)
			image.dispose();
	}
}
