package lorrevel.musictrans.audio;

import java.io.IOException;
import java.util.Arrays;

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
		AudioFormat format = new AudioFormat(frequency, 16, channels, true, false);
		try {
			line = AudioSystem.getSourceDataLine(format);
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
			line.stop();
		} else {
			line.start();
			notifyAll();
		}
	}

	public void stop() {
		running = false;
		synchronized (this) {
			notifyAll();
			if (line != null && line.isOpen()) {
				// unblocks a pending write
				line.stop();
				line.flush();
			}
		}
		if (thread != null && thread != Thread.currentThread()) {
			try {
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
					line.drain();
					if (running)
						listener.onProgress(engine.length, engine.length);
					break;
				}
				float volume = engine.volume / 100f;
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
					frames -= reportFrames;
					if (!listener.onProgress(engine.getPosition(), engine.length))
						break;
				}
			}
		} catch (InterruptedException e) {
			// stopped
		} finally {
			running = false;
			synchronized (this) {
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
		if (speed == 1f) {
			stretcher.reset();
			output = input;
			return n;
		}
		n = stretcher.process(input, n, speed);
		output = stretcher.out;
		return n;
	}

	/**
	 * Runs the playback loop of a transcoder.
	 */
	static final class PlaybackLoop implements Runnable {
		private final Transcoder transcoder;

		PlaybackLoop(Transcoder transcoder) {
			this.transcoder = transcoder;
		}

		@Override
		public void run() {
			transcoder.play();
		}
	}

	/**
	 * WSOLA time stretch: Hann-windowed frames of 40 ms overlap-added every 20 ms of output, taken
	 * from the input every 20 ms x speed, each start moved by up to 10 ms to where the channel mix
	 * best matches the natural continuation of the previous frame. All channels are cut alike.
	 */
	static final class Stretcher {
		private final int channels;
		private final int hop;
		private final int size;
		private final int search;
		private final float[] window;
		private final float[] sum;
		private float[] buffer = new float[0];
		private float[] mix = new float[0];
		private int frames;
		private double next;
		/** Where the input continues after the last frame's overlap half; -1 before the first. */
		private int natural;
		short[] out = new short[0];

		Stretcher(int rate, int channels) {
			this.channels = channels;
			hop = rate / 50;
			size = 2 * hop;
			search = rate / 100;
			window = new float[size];
			for (int i = 0; i < size; i++)
				window[i] = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * i / size));
			sum = new float[size * channels];
			reset();
		}

		void reset() {
			frames = 0;
			next = 0;
			natural = -1;
			Arrays.fill(sum, 0);
		}

		/** Takes n interleaved samples; returns the number of samples placed in out. */
		int process(short[] in, int n, float speed) {
			int added = n / channels;
			if (buffer.length < (frames + added) * channels) {
				buffer = Arrays.copyOf(buffer, (frames + added) * channels * 2);
				mix = Arrays.copyOf(mix, (frames + added) * 2);
			}
			for (int f = 0; f < added; f++) {
				float m = 0;
				for (int c = 0; c < channels; c++) {
					buffer[(frames + f) * channels + c] = in[f * channels + c];
					m += in[f * channels + c];
				}
				mix[frames + f] = m;
			}
			frames += added;
			int produced = 0;
			while ((int) Math.round(next) + search + size <= frames) {
				int ideal = (int) Math.round(next);
				int start = natural < 0 ? ideal : bestMatch(ideal, natural);
				for (int i = 0; i < size * channels; i++)
					sum[i] += window[i / channels] * buffer[start * channels + i];
				if (out.length < (produced + hop) * channels)
					out = Arrays.copyOf(out, (produced + hop) * channels * 2);
				for (int i = 0; i < hop * channels; i++)
					out[produced * channels + i] = (short) Math.max(-32768, Math.min(32767, Math.round(sum[i])));
				System.arraycopy(sum, hop * channels, sum, 0, (size - hop) * channels);
				Arrays.fill(sum, (size - hop) * channels, size * channels, 0);
				produced += hop;
				natural = start + hop;
				next += hop * speed;
			}
			int drop = natural < 0 ? 0 : Math.max(0, Math.min((int) next - search, natural));
			if (drop > 0) {
				System.arraycopy(buffer, drop * channels, buffer, 0, (frames - drop) * channels);
				System.arraycopy(mix, drop, mix, 0, frames - drop);
				frames -= drop;
				next -= drop;
				natural -= drop;
			}
			return produced * channels;
		}

		/** The start within ideal +-search whose mix correlates best with the one at natural. */
		private int bestMatch(int ideal, int natural) {
			int best = ideal;
			double bestScore = Double.NEGATIVE_INFINITY;
			for (int c = Math.max(0, ideal - search); c <= ideal + search; c++) {
				double dot = 0;
				double energy = 1e-9;
				for (int i = 0; i < hop; i += 2) {
					dot += mix[natural + i] * mix[c + i];
					energy += mix[c + i] * mix[c + i];
				}
				double score = dot / Math.sqrt(energy);
				if (score > bestScore) {
					bestScore = score;
					best = c;
				}
			}
			return best;
		}
	}
}
