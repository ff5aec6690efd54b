package lorrevel.core.swt;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;

/**
 * Drawing settings applied to a GC in one call: colour (as foreground and background), alpha,
 * line width and an optional font.
 */
public final class Paint {
	private Color color;
	private int alpha;
	private int lineWidth = 1;
	private Font font;

	/** "#AARRGGBB", or "#RRGGBB" for an opaque colour. */
	public Paint(String color) {
		this.color = SwtUtils.parseColor(color);
		// Alpha comes from the first hex pair: "#80FF0000" gives 128; seven characters or fewer
		// mean opaque.
		alpha = color.length() > 7 ? Integer.parseInt(color.substring(1, 3), 16) : 255;
	}

	public void apply(GC gc) {
		gc.setForeground(color);
		// Both set so one Paint serves lines, text and fills.
		gc.setBackground(color);
		gc.setAlpha(alpha);
		gc.setLineWidth(lineWidth);
		// Without a font the GC keeps whatever font it had.
		if (font != null)
			gc.setFont(font);
	}

	public void setAlpha(int a) {
		alpha = a;
	}

	public void setLineWidth(int w) {
		lineWidth = w;
	}

	public void setFont(String name, int size, int style) {
		font = SwtUtils.createFont(name, size, style);
	}

	/** The colour needs no release and the font is shared (SwtUtils.createFont). */
	public void dispose() {
	}
}
