/*
 * Runs AudioProcessor.process for a loaded file, then hands the processor to the playback panel,
 * refreshes the views and clears the drop-area text. MainWindow.addRecent calls both methods
 * directly on its own thread instead of executing the task.
 */
package lorrevel.musictrans.dialog;

import lorrevel.core.swt.AsyncTask;
import lorrevel.musictrans.audio.AudioFile;
import lorrevel.musictrans.audio.AudioProcessor;

final class AnalyzeTask extends AsyncTask {
	private MainWindow window;
	private AudioFile audioFile;
	
	AnalyzeTask(MainWindow window, AudioFile audioFile) {
		this.window = window;
		this.audioFile = audioFile;
	}

	@Override
	public final void onPostExecute(Object result) {
		AudioProcessor audioProcessor = (AudioProcessor) result;
		window.controls.loadAudio(audioProcessor);
		window.refreshViews();
		window.dropArea.updateInfo(null);
	}
	
	@Override
	public final Object doInBackground() {
		AudioProcessor audioProcessor = new AudioProcessor(audioFile);
		audioProcessor.process();
		return audioProcessor;
	}
}
