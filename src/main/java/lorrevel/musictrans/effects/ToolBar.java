package lorrevel.musictrans.effects;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import lorrevel.core.swt.SwtUtils;
import lorrevel.musictrans.NativeInterface;
import lorrevel.musictrans.waveform.NoteStripView;
import lorrevel.musictrans.waveform.WaveformView;

/**
 * Note display under the waveform: the plot of the 72 semitone levels above the piano strip, fed
 * from the DSP's spectrum about ten times a second while playing.
 */
public final class ToolBar {

	private Composite composite;
	private WaveformView plot;
	private NoteStripView strip;
	/**
	 * One level per semitone, 72 in all (six octaves); the same array is refilled on each tick and
	 * passed to both views.
	 */
	private float[] levels = new float[72];
	private SpectrumUpdater updater = new SpectrumUpdater(this);

	public ToolBar(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		composite.setLayout(layout);

		plot = new WaveformView(composite);
		SwtUtils.fillHorizontal(plot);
		SwtUtils.setHeightHint(plot, 40);

		strip = new NoteStripView(composite);
		SwtUtils.fillHorizontal(strip);
		SwtUtils.setHeightHint(strip, 56);
	}

	public final Control getControl() {
		return composite;
	}

	public final void showPlaying() {
		composite.getDisplay().timerExec(100, updater);
	}

	/**
	 * Ends the loop and darkens the keys; also called with no file loaded and after the window is
	 * gone.
	 */
	public final void showStopped() {
		if (composite.isDisposed())
			return;
		// A negative delay cancels the pending tick of this updater instance.
		composite.getDisplay().timerExec(-1, updater);
		// All-zero levels show every key dark.
		Arrays.fill(levels, 0);
		showLevels();
	}

	/** One tick of the loop, on the UI thread; schedules the next one. */
	final void update() {
		// A tick can fire after the window is gone; returning without scheduling again ends the
		// loop.
		if (composite.isDisposed())
			return;
		// 440 is the A4 reference; a 440 Hz tone peaks at index 33.
		NativeInterface.dspGetSpectrum(levels, 440);
		showLevels();
		// A 100 ms delay gives about ten updates a second.
		composite.getDisplay().timerExec(100, updater);
	}

	private void showLevels() {
		plot.setLevels(levels);
		strip.setLevels(levels);
		plot.refresh();
		strip.refresh();
	}
}
