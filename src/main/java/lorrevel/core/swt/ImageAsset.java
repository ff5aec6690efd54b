package lorrevel.core.swt;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A PNG from the classpath drawn scaled into any rectangle, with a lighter pressed look.
 */
public final class ImageAsset {
	private Image image;
	private int state;

	private ImageAsset(Image image) {
		this.image = image;
	}

	/** "button" is res/images/button.png; a name with '/' or an extension is a path under res/. */
	public static ImageAsset load(String name) {
		// Either character counts: "icons/a.png" is res/icons/a.png, "logo.jpg" is res/logo.jpg.
		String path = name.indexOf('/') >= 0 || name.indexOf('.') >= 0 ? "res/" + name : "res/images/" + name + ".png";
		try {
			// A missing resource surfaces as an unchecked FileNotFoundException.
			return new ImageAsset(SwtUtils.loadImage(SwtUtils.device(), path));
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public void draw(GC gc, int x, int y, int w, int h) {
		Rectangle r = image.getBounds();
		// Stretches the whole image to w x h without keeping its aspect ratio.
		gc.drawImage(image, 0, 0, r.width, r.height, x, y, w, h);
		if ((state & (1 << 3)) != 0) {
			// Alpha and background are restored so the overlay leaves the GC as it found it.
			int alpha = gc.getAlpha();
			Color background = gc.getBackground();
			gc.setAlpha(70);
			gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
			gc.fillRectangle(x, y, w, h);
			gc.setAlpha(alpha);
			gc.setBackground(background);
		}
	}

	/** Bit 3 = pressed. */
	public void setState(int bit, boolean on) {
		state = on ? state | (1 << bit) : state & ~(1 << bit);
	}

	public void dispose() {
		image.dispose();
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
