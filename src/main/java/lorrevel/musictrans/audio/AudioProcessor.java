package lorrevel.musictrans.audio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import lorrevel.core.FileUtils;

/**
 * The waveform levels of a track, one per block (peak |sample| >> 8), cached in its .wave file,
 * and the zoom arithmetic over them: at zoom 10 the whole track fits the width, each step lower
 * halves the blocks per pixel.
 */
public final class AudioProcessor {
	private static final int MAX_ZOOM = 10;

	private final AudioFile file;
	private byte[] levels = new byte[0];

	public AudioProcessor(AudioFile file) {
		this.file = file;
	}

	public void process() {
		File waveFile = file.getWaveFile();
		// An existing .wave file is used as is, without rechecking it against the .wav.
		if (waveFile.exists()) {
			levels = FileUtils.readBytes(waveFile);
			return;
		}
		// 512 samples, or 1024 bytes, per level.
		int blockSamples = 2 * AudioBuffer.blockSize;
		long samples = file.getLength() / 2;
		// Rounds up so a last partial block still gets a level, e.g. 1000 samples give 2.
		levels = new byte[(int) ((samples + blockSamples - 1) / blockSamples)];
		File wavFile = new File(waveFile.getParentFile(), file.getBaseName() + ".wav");
		try (InputStream in = new BufferedInputStream(new FileInputStream(wavFile))) {
			// Skips the RIFF header to reach the first sample.
			in.skipNBytes(AudioFileReader.HEADER_SIZE);
			byte[] block = new byte[blockSamples * 2];
			for (int b = 0; b < levels.length; b++) {
				int n = in.readNBytes(block, 0, block.length);
				int peak = 0;
				// i + 1 < n ignores a trailing odd byte from a short read.
				for (int i = 0; i + 1 < n; i += 2)
					peak = Math.max(peak, Math.abs((short) ((block[i] & 0xFF) | block[i + 1] << 8)));
				// Peak >> 8 gives 0..127 except for -32768, whose 32768 gives 128, hence the
				// clamp.
				levels[b] = (byte) Math.min(127, peak >> 8);
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
		FileUtils.writeBytes(waveFile, levels);
	}

	/**
	 * One level per pixel for the whole track at this zoom (width << (10 - zoom) pixels), each the
	 * largest level of the blocks under that pixel.
	 */
	public byte[] getLevels(int zoom, int width) {
		// Zoom 10 gives width pixels and each lower step doubles them, e.g. zoom 8 gives 4 x
		// width.
		byte[] pixels = new byte[width << (MAX_ZOOM - zoom)];
		float blocksPerPixel = pixelTime(zoom, width);
		for (int x = 0; x < pixels.length; x++) {
			int first = (int) (x * blocksPerPixel);
			// Each pixel covers at least one block and stops at the end of the track.
			int end = Math.min(levels.length, Math.max(first + 1, (int) ((x + 1) * blocksPerPixel)));
			byte level = 0;
			for (int b = first; b < end; b++)
				level = (byte) Math.max(level, levels[b]);
			pixels[x] = level;
		}
		return pixels;
	}

	/** Blocks per pixel. */
	public float pixelTime(int zoom, int width) {
		// e.g. 10,000 levels at zoom 10 and width 500 give 20 blocks per pixel.
		return (float) levels.length / (width << (MAX_ZOOM - zoom));
	}

	/** Largest scroll offset in pixels. */
	public int maxOffset(int zoom, int span) {
		// Content width minus the visible span, e.g. zoom 9 and span 500 give 500.
		return (span << (MAX_ZOOM - zoom)) - span;
	}

	/** Pixels as a fraction of the whole track. */
	public float offsetTime(int zoom, int pixels, int span) {
		return pixels * pixelTime(zoom, span) / levels.length;
	}

	/** A waveform position (unit u = half a sample position) as a fraction of the whole track. */
	public float cursorTime(int u) {
		// e.g. u = 256 x 100 is block 100, so 0.1 of a 1000-level track.
		return (float) u / AudioBuffer.blockSize / levels.length;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
