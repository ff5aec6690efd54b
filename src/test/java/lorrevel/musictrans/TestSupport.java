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
 * set up as main does, a pump that runs the UI until a condition holds, and test tones for the DSP.
 */
public final class TestSupport {
	/**
	 * Sample rate of every generated tone, and the block size that rms skips 0.1 s of.
	 */
	public static final int RATE = 44100;

	public static Display display() {
		Display display = Display.getDefault();
		SwtUtils.display = display;
		// The worker is made only when none is running, so all the tests that call this share one
		// task thread.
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
			// The deadline is checked before dispatching, so a condition already true never fails,
			// even with a zero timeout.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out after " + timeoutMs + " ms");
			// readAndDispatch returns false when nothing is queued; the short sleep keeps the loop
			// from spinning.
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

	/** One second of stereo: a sine of freqL/ampL on the left and freqR/ampR on the right. */
	public static short[] tone(double freqL, double ampL, double freqR, double ampR) {
		// Interleaved left, right: one second is 2 × 44100 = 88200 shorts.
		short[] data = new short[2 * RATE];
		for (int i = 0; i < RATE; i++) {
			// The amplitudes must stay within 32767, as the cast to short keeps only the low 16
			// bits.
			data[2 * i] = (short) Math.round(ampL * Math.sin(2 * Math.PI * freqL * i / RATE));
			data[2 * i + 1] = (short) Math.round(ampR * Math.sin(2 * Math.PI * freqR * i / RATE));
		}
		return data;
	}

	/** Processes in 4096-sample blocks like Transcoder and returns the same array. */
	public static short[] run(short[] data, float volume) {
		for (int off = 0; off < data.length; off += 4096)
			NativeInterface.dspProcess(data, off, Math.min(4096, data.length - off), volume);
		return data;
	}

	/** RMS of one channel after the first 0.1 s (filters and fades settled). */
	public static double rms(short[] data, int channel) {
		double sum = 0;
		int n = 0;
		// Starts at 2 × 4410 + channel = 8820 + channel and steps over the other channel; if the
		// data is shorter than that, n stays 0 and the result is NaN.
		for (int i = 2 * (RATE / 10) + channel; i < data.length; i += 2, n++)
			sum += (double) data[i] * data[i];
		return Math.sqrt(sum / n);
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching the exception cleared.
			Thread.currentThread().interrupt();
		}
	}
}
