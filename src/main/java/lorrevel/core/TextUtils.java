package lorrevel.core;

/**
 * Small string helpers.
 */
public final class TextUtils {

	/** Pads s on the left with '0' up to width characters. */
	public static String leftPad(String s, int width) {
		StringBuilder sb = new StringBuilder();
		// leftPad("7", 3) is "007"; a longer s is never cut.
		for (int i = s.length(); i < width; i++)
			sb.append('0');
		return sb.append(s).toString();
	}
}
