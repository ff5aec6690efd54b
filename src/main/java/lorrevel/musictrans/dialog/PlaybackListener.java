package lorrevel.musictrans.dialog;

import org.eclipse.swt.widgets.Display;

import lorrevel.musictrans.ProgressCallback;
import lorrevel.musictrans.audio.Transcoder;

/**
 * Receives the transcoder's position on its thread and hands it to the UI thread, which moves the
 * cursor and stops at the end of the file.
 */
final class PlaybackListener implements ProgressCallback {

	private MainWindow window;
	private Display display;
	private Transcoder transcoder;

	PlaybackListener(MainWindow window) {
		this.window = window;
		this.display = window.window.getDisplay();
		// the listener is made for the transcoder just created
		this.transcoder = window.getTranscoder();
	}

	@Override
	public final boolean onProgress(long offset, long total) {
		// SWT rejects asyncExec on a disposed display, so reports after shutdown are dropped here.
		if (!display.isDisposed())
			display.asyncExec(new PlaybackUpdater(window, transcoder, (int) offset, offset >= total));
		return true;
	}
}
