package lorrevel.musictrans.dialog;

import lorrevel.musictrans.audio.Transcoder;

/**
 * Runs on the UI thread: moves the cursor to the reported position, and stops at the end of the
 * file. A report that arrives after playback was stopped is dropped.
 */
final class PlaybackUpdater implements Runnable {

	private MainWindow window;
	private Transcoder transcoder;
	private int position;
	private boolean end;

	PlaybackUpdater(MainWindow window, Transcoder transcoder, int position, boolean end) {
		this.window = window;
		this.transcoder = transcoder;
		this.position = position;
		this.end = end;
	}

	@Override
	public final void run() {
		if (window.window.isDisposed())
			return;
		// The end report is applied even when the transcoder has stopped, so the cursor reaches
		// the end and stopPlayback runs.
		if (end) {
			window.setControlsProgress(position);
			window.stopPlayback();
		} else if (transcoder.isRunning()) {
			window.setControlsProgress(position);
		}
	}
}
