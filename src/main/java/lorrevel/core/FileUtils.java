/*
 * readText decodes the bytes of readBytes; both readers and writeBytes wrap java.nio Files and
 * rethrow any IOException through sneakyThrow.
 */
package lorrevel.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * Whole-file reads and writes; I/O failures are rethrown unchecked.
 */
public final class FileUtils {

	public static String readText(File f, String charset) {
		return new String(readBytes(f), Charset.forName(charset));
	}

	public static byte[] readBytes(File f) {
		try {
			return Files.readAllBytes(f.toPath());
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public static void writeBytes(File f, byte[] data) {
		try {
			Files.write(f.toPath(), data);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased at runtime, so the checked exception itself propagates; the declared
		// return only lets callers write throw.
		throw (T) thrown;
	}
}
