package lorrevel.core.ui.widgets;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

import lorrevel.core.swt.CustomCanvas;

/**
 * Shows one image scaled to the whole canvas; it owns the image and disposes the one it replaces.
 */
public class ImageCanvas extends CustomCanvas {
	private Image image;

	public ImageCanvas(Composite parent, int style) {
		super(parent, style);
	}

	public void setImage(Image image) {
		// Setting the current image again must not dispose it, because it stays in use.
		if (this.image != null && this.image != image)
			this.image.dispose();
		this.image = image;
		refresh();
	}

	@Override
	protected void onPaint(PaintEvent e) {
		if (image == null)
			return;
		Rectangle r = image.getBounds();
		Rectangle area = getClientArea();
		// Stretches the whole image to the client area without keeping its aspect ratio.
		e.gc.drawImage(image, 0, 0, r.width, r.height, 0, 0, area.width, area.height);
	}

	@Override
	protected void onDispose() {
		if (image != null)
			image.dispose();
	}
}
