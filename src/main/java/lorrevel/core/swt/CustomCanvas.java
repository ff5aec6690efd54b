package lorrevel.core.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import lorrevel.core.ui.SelectionHandler;

/**
 * Base of every drawn widget: paint and dispose hooks, padding, state bits (1 = on, 3 = pressed),
 * mouse hooks (press, drag, release, click) and selection handlers fired on a click.
 */
public class CustomCanvas extends Canvas {
	/** Insets: x = left, y = top, width = right, height = bottom. */
	protected Rectangle padding = new Rectangle(0, 0, 0, 0);
	/**
	 * Cached for runAsync, which may run off the UI thread.
	 */
	private Display display;
	private int state;

	public CustomCanvas(Composite parent, int style) {
		super(parent, style);
		display = getDisplay();
		// One listener keeps press state across mouse events.
		CanvasListener listener = new CanvasListener(this);
		addPaintListener(listener);
		addDisposeListener(listener);
		addMouseListener(listener);
		addMouseMoveListener(listener);
	}

	protected void onPaint(PaintEvent e) {
	}

	protected void onDispose() {
	}

	protected void onPress(MouseEvent e) {
	}

	/** A mouse move while button 1 is down. */
	protected void onDrag(MouseEvent e) {
	}

	protected void onRelease(MouseEvent e) {
	}

	/** A release of button 1 without movement since the press; the handlers fire after it. */
	protected void onClick(MouseEvent e) {
	}

	public void setInsets(int top, int left, int bottom, int right) {
		// Arguments arrive top, left, bottom, right but are stored left-first to match padding.
		padding = new Rectangle(left, top, right, bottom);
	}

	public void setPadding(int p) {
		setInsets(p, p, p, p);
	}

	public int getContentWidth() {
		// Clamped at 0 so padding larger than the area never yields a negative size; e.g. width 10
		// with padding 8 + 8 gives 0.
		return Math.max(0, getClientArea().width - padding.x - padding.width);
	}

	public int getContentHeight() {
		return Math.max(0, getClientArea().height - padding.y - padding.height);
	}

	public void refresh() {
		if (!isDisposed())
			redraw();
	}

	/** Runs r on the UI thread unless the widget is gone; callable from any thread. */
	public void runAsync(Runnable r) {
		if (!isDisposed())
			display.asyncExec(r);
	}

	public void setState(int bit, boolean on) {
		int old = state;
		// bit is a shift count, so it must be 0..31; setState(3, true) sets 0b1000.
		state = on ? state | (1 << bit) : state & ~(1 << bit);
		if (state != old)
			refresh();
	}

	public boolean getState(int bit) {
		return (state & (1 << bit)) != 0;
	}

	public void addSelectionHandler(SelectionHandler h) {
		addListener(SWT.Selection, new SelectionForwarder(h));
	}
}
