/*
 * Tracks one button-1 gesture at a time: mouseDown records the press point and sets the pressed
 * bit, mouseMove flags any motion and forwards drags, and mouseUp clears the bit, reports the
 * release and, only when nothing moved, fires onClick and then Selection.
 */
package lorrevel.core.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Event;

/**
 * Turns a CustomCanvas's SWT events into its hooks; a release of button 1 at the press point is a
 * click, which also fires the Selection listeners. Like SWT, a disabled canvas takes no press.
 */
final class CanvasListener implements PaintListener, DisposeListener, MouseListener, MouseMoveListener {
	private CustomCanvas canvas;
	/**
	 * True from an accepted press until its release; while false, moves and releases are ignored.
	 */
	private boolean down;
	private boolean moved;
	private int pressX;
	private int pressY;

	CanvasListener(CustomCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public void paintControl(PaintEvent e) {
		canvas.onPaint(e);
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		canvas.onDispose();
	}

	@Override
	public void mouseDown(MouseEvent e) {
		if (e.button != 1 || !canvas.isEnabled())
			return;
		down = true;
		moved = false;
		pressX = e.x;
		pressY = e.y;
		canvas.setState(3, true);
		canvas.onPress(e);
	}

	@Override
	public void mouseMove(MouseEvent e) {
		if (!down)
			return;
		// Once set, moved stays true, so a drag that returns to the press point still yields no
		// click.
		if (e.x != pressX || e.y != pressY)
			moved = true;
		canvas.onDrag(e);
	}

	@Override
	public void mouseUp(MouseEvent e) {
		if (e.button != 1 || !down)
			return;
		down = false;
		canvas.setState(3, false);
		canvas.onRelease(e);
		// onRelease may dispose the canvas, which then gets no click.
		if (moved || canvas.isDisposed())
			return;
		canvas.onClick(e);
		Event event = new Event();
		event.x = e.x;
		event.y = e.y;
		event.button = e.button;
		event.stateMask = e.stateMask;
		// Checked again because onClick may have disposed the canvas.
		if (!canvas.isDisposed())
			canvas.notifyListeners(SWT.Selection, event);
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
	}
}
