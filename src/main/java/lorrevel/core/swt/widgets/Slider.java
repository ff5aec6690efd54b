/*
 * moveTo maps a mouse coordinate to a value and toPixel maps a fraction back to a pixel, both over
 * the span travelStart..travelEnd, which is inset by half the knob so its centre reaches either
 * end. Press and drag arrive through the CustomCanvas hooks; setValue clamps, repaints and
 * notifies. onPaint draws labels with ticks, then the track, the fill from the zero end to the
 * knob, and the knob. Size hints are measured with short-lived GCs.
 */
package lorrevel.core.swt.widgets;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

import lorrevel.core.swt.CustomCanvas;
import lorrevel.core.swt.FontConfig;
import lorrevel.core.swt.Paint;
import lorrevel.core.swt.SwtUtils;

/**
 * Horizontal or vertical slider over 0..maximum with scale labels; a press on the track moves the
 * knob there and a drag follows the mouse. Vertical sliders have the maximum at the top; inverted
 * ones run the other way. Horizontal labels sit under the track, vertical ones on its left.
 */
public class Slider extends CustomCanvas {
	private boolean vertical;
	private boolean inverted;
	private int maximum = 100;
	/**
	 * Kept within 0..maximum by setValue and moveTo.
	 */
	private int value;
	private String[] labels = new String[0];
	/**
	 * Matched index by index with labels; onPaint reads positions[i] for each label, so both
	 * arrays need the same length.
	 */
	private float[] positions = new float[0];
	private ArrayList<SliderListener> listeners = new ArrayList<>();
	private Paint trackPaint = new Paint("#FF202020");
	private Paint fillPaint = new Paint("#FF5A9AD8");
	private Paint knobPaint = new Paint("#FFD8D8D8");
	private Paint textPaint = new Paint("#FFC0C0C0");

	public Slider(Composite parent, int style) {
		// The style argument only decides orientation; the canvas itself is created with SWT.NONE.
		super(parent, SWT.NONE);
		vertical = (style & SWT.VERTICAL) != 0;
		setFont(SwtUtils.createFont(FontConfig.fontName, FontConfig.smallSize, SWT.NORMAL));
	}

	public void setMaximum(int maximum) {
		this.maximum = maximum;
		refresh();
	}

	/** Sets the value without telling the listeners. */
	public void setInitialValue(int v) {
		setValue(v, false, false);
	}

	public void setValue(int v, boolean notify, boolean byUser) {
		value = Math.max(0, Math.min(maximum, v));
		refresh();
		// Iterates a copy, so a listener may add or remove listeners while being told.
		if (notify)
			for (SliderListener listener : listeners.toArray(new SliderListener[0]))
				listener.onValueChanged(this, value, byUser);
	}

	/** Labels at positions 0..1 along the travel (0 = left or bottom). */
	public void setScale(String[] labels, float[] positions) {
		this.labels = labels;
		this.positions = positions;
		refresh();
	}

	public void setInverted(boolean inverted) {
		this.inverted = inverted;
		refresh();
	}

	public void addSliderListener(SliderListener listener) {
		listeners.add(listener);
	}

	public Point getKnobSize() {
		return vertical ? new Point(22, 12) : new Point(12, 20);
	}

	public int getPreferredWidth() {
		return vertical ? labelWidth() + getKnobSize().x + 2 : 160;
	}

	public int getPreferredHeight() {
		return vertical ? 160 : getKnobSize().y + 2 + textHeight();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return new Point(wHint != SWT.DEFAULT ? wHint : getPreferredWidth(),
				hHint != SWT.DEFAULT ? hHint : getPreferredHeight());
	}

	@Override
	protected void onPress(MouseEvent e) {
		moveTo(e);
	}

	@Override
	protected void onDrag(MouseEvent e) {
		moveTo(e);
	}

	private void moveTo(MouseEvent e) {
		// Horizontal, 160 wide: knob 12 gives travelStart 6, travelEnd 154, travel 148; x = 80
		// gives f = 74/148 = 0.5, so 50 of 100. Vertical subtracts from travelEnd, so the top
		// gives 1.
		float f = vertical ? (float) (travelEnd() - e.y) / travel() : (float) (e.x - travelStart()) / travel();
		if (inverted)
			f = 1 - f;
		int v = Math.max(0, Math.min(maximum, Math.round(f * maximum)));
		// Only a real change notifies, so motion within one value step fires nothing.
		if (v != value)
			setValue(v, true, true);
	}

	@Override
	protected void onPaint(PaintEvent e) {
		GC gc = e.gc;
		gc.setFont(getFont());
		// With maximum 0 the value is 0 too, and this avoids 0/0.
		float f = maximum > 0 ? (float) value / maximum : 0;
		int knob = toPixel(inverted ? 1 - f : f);
		// The fill starts at the zero end, which is fraction 1 when inverted.
		int from = toPixel(inverted ? 1 : 0);
		Point k = getKnobSize();
		// A disabled slider draws everything at alpha 100.
		int alpha = isEnabled() ? 255 : 100;
		int textH = textHeight();
		int labelW = vertical ? labelWidth() : 0;
		for (int i = 0; i < labels.length; i++) {
			int p = toPixel(positions[i]);
			int textW = gc.textExtent(labels[i]).x;
			textPaint.setAlpha(alpha);
			textPaint.apply(gc);
			if (vertical) {
				gc.drawText(labels[i], 0, p - textH / 2, true);
				gc.drawLine(labelW + 2, p, labelW + 5, p);
			} else {
				// Centres the label under its tick but clamps it inside the widget's width.
				gc.drawText(labels[i], Math.max(0, Math.min(getSize().x - textW, p - textW / 2)), k.y + 2, true);
				gc.drawLine(p, k.y - 3, p, k.y);
			}
		}
		int center = vertical ? labelW + k.x / 2 : k.y / 2;
		trackPaint.setAlpha(alpha);
		trackPaint.apply(gc);
		fillPaint.setAlpha(alpha);
		knobPaint.setAlpha(alpha);
		if (vertical) {
			gc.fillRoundRectangle(center - 3, travelStart(), 6, travel(), 6, 6);
			fillPaint.apply(gc);
			gc.fillRectangle(center - 2, Math.min(from, knob), 4, Math.abs(from - knob));
			knobPaint.apply(gc);
			gc.fillRoundRectangle(labelW, knob - k.y / 2, k.x, k.y, 5, 5);
		} else {
			gc.fillRoundRectangle(travelStart(), center - 3, travel(), 6, 6, 6);
			fillPaint.apply(gc);
			gc.fillRectangle(Math.min(from, knob), center - 2, Math.abs(from - knob), 4);
			knobPaint.apply(gc);
			gc.fillRoundRectangle(knob - k.x / 2, 0, k.x, k.y, 5, 5);
		}
	}

	/** Pixel of a travel fraction (0 = left or bottom). */
	private int toPixel(float f) {
		return vertical ? travelEnd() - Math.round(f * travel()) : travelStart() + Math.round(f * travel());
	}

	private int travelStart() {
		return (vertical ? getKnobSize().y : getKnobSize().x) / 2;
	}

	private int travelEnd() {
		Point size = getSize();
		return (vertical ? size.y : size.x) - travelStart();
	}

	private int travel() {
		// At least 1, so moveTo's division and the track stay defined on a tiny widget.
		return Math.max(1, travelEnd() - travelStart());
	}

	private int labelWidth() {
		GC gc = new GC(this);
		int width = 0;
		for (String label : labels)
			width = Math.max(width, gc.textExtent(label).x);
		gc.dispose();
		// Four pixels of gap before the ticks, which start at labelW + 2.
		return width + 4;
	}

	private int textHeight() {
		GC gc = new GC(this);
		int height = gc.getFontMetrics().getHeight();
		gc.dispose();
		return height;
	}
}
