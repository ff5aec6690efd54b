package lorrevel.musictrans.audio;

/**
 * Named equalizer settings: ten band factors each, 1.0 = 0 dB (the dialog shows factor x 80 as
 * the slider value, and a slider value v is v / 2 - 40 dB).
 */
public final class EqualizerPresets {
	private static final String[] NAMES = { "Flat", "Bass boost", "Treble boost", "Vocal" };
	/**
	 * Rows follow NAMES in order; e.g. 1.25 shows as 100, which is 10 dB.
	 */
	private static final float[][] VALUES = {
		{ 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f },
		{ 1.25f, 1.1875f, 1.125f, 1.0625f, 1f, 1f, 1f, 1f, 1f, 1f },
		{ 1f, 1f, 1f, 1f, 1f, 1f, 1.0625f, 1.125f, 1.1875f, 1.25f },
		{ 0.875f, 0.9375f, 1f, 1.0625f, 1.125f, 1.125f, 1.0625f, 1f, 0.9375f, 0.875f },
	};

	public static String[] getNames() {
		return NAMES;
	}

	public static float[] getValues(int i) {
		// The shared array is returned, so changing it changes the preset.
		return VALUES[i];
	}
}
