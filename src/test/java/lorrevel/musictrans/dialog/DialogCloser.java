package lorrevel.musictrans.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

import lorrevel.musictrans.TestSupport;

/**
 * Test helper: modal dialogs block in a nested event loop, so this timer runnable, scheduled
 * before the dialog opens, waits for the shell with its title, runs act on it, closes it and keeps
 * its label text. If the dialog never shows, it closes every dialog so the test fails, not hangs.
 */
public class DialogCloser implements Runnable {
	private final String title;
	/**
	 * 300 tries of 50 ms: the dialog has 15 s to show up.
	 */
	private int tries = 300;
	private boolean seen;
	public String text;

	public DialogCloser(String title) {
		this.title = title;
		TestSupport.display().timerExec(50, this);
	}

	@Override
	public void run() {
		for (Shell shell : TestSupport.display().getShells())
			if (!shell.isDisposed() && title.equals(shell.getText()) && shell.isVisible()) {
				// acts a tick after the dialog shows, as SWT may run timers while a shell opens
				if (!seen) {
					seen = true;
					// The loop is left and the runnable scheduled again, so act runs on the next
					// tick.
					break;
				}
				act(shell);
				// "" when act closed the dialog itself
				String closed = TestSupport.closeDialog(title);
				// Setting text, even to "", is what ends await.
				text = closed == null ? "" : closed;
				return;
			}
		if (--tries > 0)
			TestSupport.display().timerExec(50, this);
		else
			for (Shell shell : TestSupport.display().getShells())
				if (shell.getParent() != null) shell.dispose();
	}

	/** What to do in the open dialog before it closes. */
	protected void act(Shell shell) {
	}

	public String await() {
		TestSupport.pumpUntil(() -> text != null, 20000);
		return text;
	}

	/** Runs what is pending for the window, then disposes it. */
	public static void dispose(Shell shell) {
		// Queued events and runnables for the window run first, while its widgets still exist.
		while (TestSupport.display().readAndDispatch()) {
		}
		shell.dispose();
	}

	/** The controls of a type under a composite, in tree order. */
	public static <T> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Composite) found.addAll(find((Composite) child, type));
		}
		return found;
	}

	/** A left-button mouse event, as SWT delivers it. */
	public static void mouse(Control control, int type, int x, int y) {
		Event event = new Event();
		// Button 1 is the left mouse button.
		event.button = 1;
		event.x = x;
		event.y = y;
		control.notifyListeners(type, event);
	}

	public static void click(Control control) {
		// 2, 2 lies inside any control that is at least 3 pixels across.
		click(control, 2, 2);
	}

	public static void click(Control control, int x, int y) {
		mouse(control, SWT.MouseDown, x, y);
		mouse(control, SWT.MouseUp, x, y);
	}
}
