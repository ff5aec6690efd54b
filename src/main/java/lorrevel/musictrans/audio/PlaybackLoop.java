package lorrevel.musictrans.audio;

/**
 * Runs the playback loop of a transcoder.
 */
final class PlaybackLoop implements Runnable {
	private final Transcoder transcoder;

	PlaybackLoop(Transcoder transcoder) {
		this.transcoder = transcoder;
	}

	@Override
	public void run() {
		// Runs on the Transcoder thread until play() returns.
		transcoder.play();
	}
}
