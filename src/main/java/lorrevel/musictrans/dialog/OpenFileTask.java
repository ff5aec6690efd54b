/*
 * Decodes or reloads the chosen file on the background worker through
 * MusicTransDesktop.openAudioFile, reporting progress to the given callback. The result, which may
 * be null, is then passed to MainWindow.addRecent to become the current file.
 */
package lorrevel.musictrans.dialog;

import lorrevel.core.swt.AsyncTask;
import lorrevel.musictrans.MusicTransDesktop;
import lorrevel.musictrans.ProgressCallback;
import lorrevel.musictrans.audio.AudioFile;

final class OpenFileTask extends AsyncTask {
	private String path;
	private ProgressCallback callback;
	private MainWindow window;

	OpenFileTask(MainWindow window, String path,
			ProgressCallback callback) {
		this.window = window;
		this.path = path;
		this.callback = callback;
	}

	@Override
	public final void onPostExecute(Object result) {
		AudioFile audioFile = (AudioFile) result;
		window.addRecent(audioFile);
	}

	@Override
	public final Object doInBackground() {
		return MusicTransDesktop.openAudioFile(path, callback);
	}
}
