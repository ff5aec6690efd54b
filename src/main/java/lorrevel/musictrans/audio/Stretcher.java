package lorrevel.musictrans.audio;

import java.util.Arrays;

/**
 * WSOLA time stretch: Hann-windowed frames of 40 ms overlap-added every 20 ms of output, taken
 * from the input every 20 ms x speed, each start moved by up to 10 ms to where the channel mix
 * best matches the natural continuation of the previous frame. All channels are cut alike.
 */
final class Stretcher {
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
		// e.g. at 44100 Hz: hop 882, frame 1764 and search 441 frames.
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
			// Grows to twice what is needed, so the buffers are reallocated less often.
			buffer = Arrays.copyOf(buffer, (frames + added) * channels * 2);
			mix = Arrays.copyOf(mix, (frames + added) * 2);
		}
		for (int f = 0; f < added; f++) {
			float m = 0;
			for (int c = 0; c < channels; c++) {
				buffer[(frames + f) * channels + c] = in[f * channels + c];
				// The mix of all channels is used only for matching.
				m += in[f * channels + c];
			}
			mix[frames + f] = m;
		}
		frames += added;
		int produced = 0;
		// A frame is cut only when its whole search range is already buffered.
		while ((int) Math.round(next) + search + size <= frames) {
			int ideal = (int) Math.round(next);
			int start = natural < 0 ? ideal : bestMatch(ideal, natural);
			for (int i = 0; i < size * channels; i++)
				sum[i] += window[i / channels] * buffer[start * channels + i];
			if (out.length < (produced + hop) * channels)
				out = Arrays.copyOf(out, (produced + hop) * channels * 2);
			// The first hop of the sum is complete, holding both overlapping frames.
			for (int i = 0; i < hop * channels; i++)
				out[produced * channels + i] = (short) Math.max(-32768, Math.min(32767, Math.round(sum[i])));
			System.arraycopy(sum, hop * channels, sum, 0, (size - hop) * channels);
			Arrays.fill(sum, (size - hop) * channels, size * channels, 0);
			produced += hop;
			natural = start + hop;
			// Input advances hop x speed and output by hop, e.g. speed 0.5 reads 441 frames per
			// 882 written.
			next += hop * speed;
		}
		// Drops input that no later frame or search can reach, keeping natural in range.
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
			// A tiny floor keeps a silent candidate from dividing by zero.
			double energy = 1e-9;
			// Only every second frame is compared, halving the work.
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
