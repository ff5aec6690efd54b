/*
 * Draws a text button: each setter stores its value and calls refresh, and onPaint lays down the
 * rounded style fill through ImageButton.fillButton (nothing when the style is null), then draws
 * the text centred in the current size, at alpha 90 when disabled. computeSize measures the text
 * with a short-lived GC and adds the insets, unless a hint fixes that dimension.
 */
package lorrevel.core.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

import lorrevel.core.swt.CustomCanvas;
import lorrevel.core.swt.FontConfig;
import lorrevel.core.swt.Paint;
import lorrevel.core.swt.SwtUtils;

/**
 * Button showing centred text in the control's font over its style fill (none without a style).
 */
public class TextButton extends CustomCanvas {
	private String text = "";
	private Paint style;
	private Color textColor = SwtUtils.parseColor("#F0F0F0");

	public TextButton(Composite parent) {
		super(parent, SWT.NONE);
		setFont(SwtUtils.createFont(FontConfig.fontName, FontConfig.normalSize, SWT.NORMAL));
		setInsets(4, 10, 4, 10);
	}

	public void setText(String text) {
		this.text = text;
		refresh();
	}

	public void setStyle(Paint style) {
		this.style = style;
		refresh();
	}

	public void setTextColor(Color color) {
		textColor = color;
		refresh();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		Point extent = gc.textExtent(text);
		gc.dispose();
		return new Point(wHint != SWT.DEFAULT ? wHint : extent.x + padding.x + padding.width,
				hHint != SWT.DEFAULT ? hHint : extent.y + padding.y + padding.height);
	}

	@Override
	protected void onPaint(PaintEvent e) {
		GC gc = e.gc;
		ImageButton.fillButton(this, gc, style);
		gc.setFont(getFont());
		gc.setForeground(textColor);
		gc.setAlpha(isEnabled() ? 255 : 90);
		Point extent = gc.textExtent(text);
		Point size = getSize();
		// Integer halving centres the text: a 100-pixel-wide button with 61-pixel-wide text draws
		// it from x = 19.
		gc.drawText(text, (size.x - extent.x) / 2, (size.y - extent.y) / 2, true);
	}
}
