/*
 * Adds to count the bytes each read returns, so AudioFileReader can report how much input decoding
 * has consumed.
 */
package lorrevel.musictrans.audio;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read through it, for the progress reports.
 */
final class CountingStream extends FilterInputStream {
	long count;

	CountingStream(InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b >= 0)
			count++;
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// FilterInputStream.read(byte[]) calls this method, so whole-array reads are counted too.
		int n = super.read(b, off, len);
		if (n > 0)
			count += n;
		return n;
	}
}
