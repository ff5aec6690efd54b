package lorrevel.core.swt.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import lorrevel.core.swt.FontConfig;
import lorrevel.core.swt.SwtUtils;

/**
 * A line of light text drawn centred into a rectangle of a GC; not a control.
 */
public final class TextLabel {
	private String text = "";
	private Font font = SwtUtils.createFont(FontConfig.fontName, FontConfig.normalSize, SWT.NORMAL);

	public void setText(String text) {
		this.text = text;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Point computeSize(GC gc) {
		// Sets the label's font on the GC as a side effect; draw relies on it.
		gc.setFont(font);
		return gc.textExtent(text);
	}

	public void draw(GC gc, int x, int y, int w, int h) {
		Point size = computeSize(gc);
		gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
		gc.setAlpha(255);
		// Centred by halves; text wider than w starts left of x. Transparent, so the background
		// shows.
		gc.drawText(text, x + (w - size.x) / 2, y + (h - size.y) / 2, true);
	}

	/** The font is shared (SwtUtils.createFont), so nothing is released. */
	public void dispose() {
	}
}
