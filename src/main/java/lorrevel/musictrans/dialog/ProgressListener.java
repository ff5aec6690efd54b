/*
 * Shows loading progress in the drop area as the name plus a percent; for example, offset 512 of
 * total 2048 gives 25%. A percent equal to the last one shown is skipped, and the initial -1 makes
 * the first 0% appear. Loading is never cancelled, because onProgress always returns true.
 */
package lorrevel.musictrans.dialog;

import lorrevel.musictrans.ProgressCallback;

final class ProgressListener implements ProgressCallback {
	private MainWindow window;
	private String prefix;
	private int progressPercent;

	ProgressListener(MainWindow window, String prefix) {
		this.window = window;
		this.prefix = prefix;
		progressPercent = -1;
	}

	@Override
	public final boolean onProgress(long offset, long total) {
		long percent = offset * 100 / total;
		if (percent != progressPercent) {
			progressPercent = (int) percent;
			window.dropArea.updateInfo(prefix + " - " + percent + "%");
		}
		return true;
	}
}
