package lorrevel.musictrans;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import lorrevel.core.swt.AsyncTask;
import lorrevel.core.swt.SwtUtils;
import lorrevel.core.swt.TaskRunner;

/**
 * Shared by the tests: one Display on the test thread with the task worker and the audio library
 * set up as main does, and a pump that runs the UI until a condition holds.
 */
public final class TestSupport {

	public static Display display() {
		Display display = Display.getDefault();
		SwtUtils.display = display;
		if (AsyncTask.worker == null || !AsyncTask.worker.isAlive()) {
			AsyncTask.worker = new TaskRunner(display);
			AsyncTask.worker.start();
		}
		try {
			// main keeps the library in a private field that openAudioFile reads
			java.lang.reflect.Field library = MusicTransDesktop.class.getDeclaredField("library");
			library.setAccessible(true);
			library.set(null, AudioLibrary.getInstance());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return display;
	}

	/** Runs the event loop until the condition holds; fails after the timeout. */
	public static void pumpUntil(BooleanSupplier condition, long timeoutMs) {
		Display display = display();
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out after " + timeoutMs + " ms");
			if (!display.readAndDispatch())
				sleep(5);
		}
	}

	/** Closes the open dialog with this title and returns the text of its labels, or null. */
	public static String closeDialog(String title) {
		for (Shell shell : display().getShells()) {
			if (!shell.isDisposed() && title.equals(shell.getText())) {
				StringBuilder text = new StringBuilder();
				for (Control child : shell.getChildren())
					if (child instanceof Label) text.append(((Label) child).getText());
				shell.close();
				return text.toString();
			}
		}
		return null;
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
