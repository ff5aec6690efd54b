package lorrevel.musictrans.audio;

import java.io.IOException;

import lorrevel.musictrans.NativeInterface;

/**
 * The play position over a track's .wav, in interleaved samples, with loop markers, the volume,
 * and the settings of the one native DSP (voice removal gain and band, EQ gains, tempo).
 */
public final class AudioEngine {
	private static final float[] bandGains = new float[10];
	/** Playback speed, 1.0 = normal; read by the Transcoder. */
	static volatile float speed = 1f;

	private final AudioFile file;
	/** How much audio, in ms, plays between two position reports. */
	final long interval;
	/** Length of the track in samples. */
	final int length;
	volatile int volume = 100;
	private int position;
	private int loopStart = -1;
	private int loopEnd = -1;
	private float lowFrequency;
	private float highFrequency;
	private byte[] bytes = new byte[0];

	public AudioEngine(AudioFile file, long interval) {
		this.file = file;
		this.interval = interval;
		// getLength is in bytes, and each 16-bit sample takes two.
		this.length = (int) (file.getLength() / 2);
		// Starting cuts are 10 Hz and 22 kHz; nothing is sent to the DSP until a cut setter runs.
		lowFrequency = lowCut(0);
		highFrequency = highCut(100);
		try {
			file.open();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public synchronized void seekTo(int position) {
		// Clamped to 0..length and rounded down to a frame boundary so the channels stay in step.
		this.position = align(Math.max(0, Math.min(position, length)));
	}

	public synchronized int getPosition() {
		return position;
	}

	/** Back to the start, loop off. */
	public synchronized void reset() {
		position = 0;
		clearLoop();
	}

	public void setVolume(int volume0to100) {
		volume = volume0to100;
	}

	public int getSampleRate() {
		return file.getFrequency();
	}

	public int getFrameSize() {
		return file.getChannels();
	}

	public synchronized void setLoopStart(int position) {
		loopStart = align(position);
	}

	public synchronized void setLoopEnd(int position) {
		loopEnd = align(position);
	}

	public synchronized void clearLoop() {
		loopStart = -1;
		loopEnd = -1;
	}

	/**
	 * Reads up to len samples from the position; at the loop end the position wraps to the loop
	 * start (0 when only the end is set). Returns 0 at the end of the track.
	 */
	synchronized int read(short[] buffer, int off, int len) {
		// A loop needs its end after its start; a start of -1 counts as 0.
		boolean looping = loopEnd > Math.max(0, loopStart);
		// A position already at or past the end, e.g. after the end was moved behind it, jumps
		// back first.
		if (looping && position >= loopEnd)
			position = Math.max(0, loopStart);
		int limit = looping ? loopEnd : length;
		// Rounded down to whole frames, e.g. 3 samples left in stereo read 2.
		int n = align(Math.min(len, limit - position));
		if (n <= 0)
			return 0;
		if (bytes.length < n * 2)
			bytes = new byte[n * 2];
		try {
			// Skips the RIFF header; each sample takes two bytes.
			file.raf.seek(AudioFileReader.HEADER_SIZE + 2L * position);
			file.raf.readFully(bytes, 0, n * 2);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
		for (int i = 0; i < n; i++)
			buffer[off + i] = (short) ((bytes[2 * i] & 0xFF) | bytes[2 * i + 1] << 8);
		position += n;
		// Wraps at once, so getPosition never reports the loop end.
		if (looping && position == loopEnd)
			position = Math.max(0, loopStart);
		return n;
	}

	private int align(int samples) {
		// Rounds down to a multiple of the channel count, e.g. 1001 in stereo gives 1000.
		return samples - samples % file.getChannels();
	}

	public static void setGain(float amount0to1) {
		NativeInterface.dspVoiceRemovalAmount(amount0to1);
	}

	public static void setBandGain(int band, float gainDb) {
		bandGains[band] = gainDb;
		// The whole array is sent each time, so the other bands keep their gains.
		NativeInterface.dspEQSetBands(bandGains);
	}

	/** Slider value 0..100 = speed 25%..125%. */
	public static void setTempo(int v0to100) {
		// e.g. 75 gives 1.0, normal speed; 0 gives 0.25.
		speed = (v0to100 + 25) / 100f;
	}

	public void setLowCutPercent(int percent) {
		lowFrequency = lowCut(percent);
		sendFilter();
	}

	public void setHighCutPercent(int percent) {
		highFrequency = highCut(percent);
		sendFilter();
	}

	public float getLowFrequency() {
		return lowFrequency;
	}

	public float getHighFrequency() {
		return highFrequency;
	}

	private static float lowCut(int percent) {
		// 0..100% maps exponentially to 10..160 Hz.
		return (float) (10 * Math.pow(16, percent / 100.0));
	}

	private static float highCut(int percent) {
		// 0..100% maps exponentially to 2500..22000 Hz.
		return (float) (2500 * Math.pow(8.8, percent / 100.0));
	}

	/**
	 * Sends the RBJ band-pass biquad between the two cut frequencies, normalised so a[0] = 1.
	 */
	private void sendFilter() {
		double centre = Math.sqrt((double) lowFrequency * highFrequency);
		// e.g. cuts at 160 and 2500 Hz give a centre of about 632 Hz and a Q of about 0.27.
		double q = centre / (highFrequency - lowFrequency);
		double w0 = 2 * Math.PI * centre / file.getFrequency();
		double alpha = Math.sin(w0) / (2 * q);
		double a0 = 1 + alpha;
		double[] a = { 1, -2 * Math.cos(w0) / a0, (1 - alpha) / a0 };
		// The middle feed-forward term of this band-pass is zero.
		double[] b = { alpha / a0, 0, -alpha / a0 };
		// The centre frequency is passed truncated to whole Hz.
		NativeInterface.dspVoiceRemovalFilter(a, b, 2, (int) centre);
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
