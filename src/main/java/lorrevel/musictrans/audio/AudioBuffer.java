package lorrevel.musictrans.audio;

/**
 * Size of a block, the unit of the waveform levels: blockSize waveform units of two samples each.
 */
public final class AudioBuffer {
	/**
	 * A waveform level covers 2 x 256 = 512 samples.
	 */
	public static final int blockSize = 256;
}
