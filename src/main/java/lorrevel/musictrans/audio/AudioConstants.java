package lorrevel.musictrans.audio;

/**
 * Waveform units per block, as the waveform view multiplies blocks per pixel by it.
 */
public final class AudioConstants {
	/**
	 * Equal to blockSize, held as a double for floating-point scaling.
	 */
	public static final double SAMPLE_SCALE = AudioBuffer.blockSize;
}
