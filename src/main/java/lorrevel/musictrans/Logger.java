package lorrevel.musictrans;

/**
 * Writes tagged log lines to standard output.
 */
public final class Logger {

	public static void log(String tag, String message) {
		// One line per call: the tag, a colon and the message.
		System.out.println(tag + ": " + message);
	}
}
