package lorrevel.musictrans.audio;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import lorrevel.musictrans.NativeInterface;
import lorrevel.musictrans.ProgressCallback;

/**
 * Plays an AudioEngine through the default audio line: reads blocks, time-stretches them to the
 * tempo without changing the pitch, runs the native DSP and reports the position.
 */
public final class Transcoder {
	private final AudioEngine engine;
	private final int blockSize;
	private final int frequency;
	private final int channels;
	private final short[] input;
	private final Stretcher stretcher;
	/** The samples of the last produce(). */
	short[] output;
	private byte[] bytes = new byte[0];
	private ProgressCallback listener;
	private SourceDataLine line;
	private Thread thread;
	private volatile boolean running;
	private volatile boolean paused;

	public Transcoder(AudioEngine engine, int blockSize, int frequency, int channels) {
		this.engine = engine;
		// Whole frames only, e.g. 1001 in stereo becomes 1000.
		this.blockSize = blockSize - blockSize % channels;
		this.frequency = frequency;
		this.channels = channels;
		input = new short[this.blockSize];
		stretcher = new Stretcher(frequency, channels);
	}

	public void setListener(ProgressCallback listener) {
		this.listener = listener;
	}

	public void start() throws IOException {
		// 16-bit signed little-endian, matching the cached .wav.
		AudioFormat format = new AudioFormat(frequency, 16, channels, true, false);
		try {
			line = AudioSystem.getSourceDataLine(format);
			// Line buffer of blockSize x 8 bytes, which is four blocks of 16-bit samples.
			line.open(format, blockSize * 8);
		} catch (LineUnavailableException | IllegalArgumentException e) {
			throw new IOException("no audio line for " + format, e);
		}
		NativeInterface.dspInit(frequency, channels, blockSize, 4);
		line.start();
		running = true;
		thread = new Thread(new PlaybackLoop(this), "Transcoder");
		thread.start();
	}

	public boolean isRunning() {
		return running;
	}

	/** Pauses or resumes; the transcoder keeps running while paused. */
	public synchronized void togglePause() {
		paused = !paused;
		if (paused) {
			// Stopping the line halts output; the loop waits before reading its next block.
			line.stop();
		} else {
			line.start();
			notifyAll();
		}
	}

	public void stop() {
		// Cleared before notifying so a paused loop wakes and exits.
		running = false;
		synchronized (this) {
			notifyAll();
			if (line != null && line.isOpen()) {
				// unblocks a pending write
				line.stop();
				line.flush();
			}
		}
		// stop() called on the playback thread itself, e.g. from a listener, must not join that
		// thread.
		if (thread != null && thread != Thread.currentThread()) {
			try {
				// Waits at most 2 s for the loop to end.
				thread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public void dispose() {
		stop();
		if (line != null)
			line.close();
		line = null;
		stretcher.reset();
	}

	/**
	 * The playback thread: every interval ms of played audio it reports the engine position, at
	 * the end of the track it reports (length, length) and ends.
	 */
	final void play() {
		// Frames per report, e.g. 100 ms at 44100 Hz gives 4410.
		long reportFrames = engine.interval * frequency / 1000;
		long frames = 0;
		try {
			while (running) {
				synchronized (this) {
					while (paused && running)
						wait();
				}
				int n = produce();
				if (n < 0) {
					// Lets the queued audio play out before the end is reported.
					line.drain();
					if (running)
						listener.onProgress(engine.length, engine.length);
					break;
				}
				float volume = engine.volume / 100f;
				// The DSP gets at most blockSize samples per call, since stretched output can be
				// longer.
				for (int off = 0; off < n; off += blockSize)
					NativeInterface.dspProcess(output, off, Math.min(blockSize, n - off), volume);
				if (bytes.length < n * 2)
					bytes = new byte[n * 2];
				for (int i = 0; i < n; i++) {
					bytes[2 * i] = (byte) output[i];
					bytes[2 * i + 1] = (byte) (output[i] >> 8);
				}
				line.write(bytes, 0, n * 2);
				frames += n / channels;
				if (frames >= reportFrames && running) {
					// Keeps the remainder so that reports follow the interval on average.
					frames -= reportFrames;
					// A false from the listener ends playback.
					if (!listener.onProgress(engine.getPosition(), engine.length))
						break;
				}
			}
		} catch (InterruptedException e) {
			// stopped
		} finally {
			running = false;
			synchronized (this) {
				// Closed under the lock that togglePause and stop also hold.
				line.close();
			}
		}
	}

	/**
	 * Reads the next block and stretches it to the tempo; the samples are left in output. Returns
	 * their count (0 while the stretcher gathers input), -1 at the end of the track.
	 */
	final int produce() {
		int n = engine.read(input, 0, input.length);
		if (n <= 0)
			return -1;
		float speed = AudioEngine.speed;
		// At normal speed the stretcher is cleared and the input passes straight through.
		if (speed == 1f) {
			stretcher.reset();
			// output shares input, so the next read overwrites it.
			output = input;
			return n;
		}
		n = stretcher.process(input, n, speed);
		output = stretcher.out;
		return n;
	}
}
