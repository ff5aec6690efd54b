package lorrevel.musictrans.audio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v2TagFactory;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;
import lorrevel.musictrans.ProgressCallback;

/**
 * Decodes an MP3 stream into <cacheDir>/<cacheName>.wav (16-bit little-endian PCM) and reads its
 * ID3v2 tag; the result is an AudioFile named after the cache entry.
 */
public final class AudioFileReader {
	/** Size of the RIFF header in front of the PCM data of a cached .wav. */
	static final int HEADER_SIZE = 44;
	private static final int FRAMES_PER_REPORT = 32;

	private final File cacheDir;
	private final String cacheName;

	public AudioFileReader(File cacheDir, String cacheName) {
		this.cacheDir = cacheDir;
		this.cacheName = cacheName;
	}

	/**
	 * Returns null, leaving no cache file, when the stream holds no MP3 frame or the callback asks
	 * to stop.
	 */
	public AudioFile read(String name, InputStream source, ProgressCallback callback) throws Exception {
		// available() only estimates the size; the floor of 1 keeps total from being zero.
		long total = Math.max(1, source.available());
		// Buffered so that tagSize can mark and reset.
		InputStream buffered = new BufferedInputStream(source);
		// The tag is only peeked here, so its bytes are counted when they are read below.
		int tagSize = tagSize(buffered);
		CountingStream in = new CountingStream(buffered);
		AudioFile audio = new AudioFile(new File(cacheDir, cacheName + ".mp3"));
		int dot = name.lastIndexOf('.');
		// The default title is the file name without its extension; a name starting with its only
		// dot stays whole.
		audio.title = dot > 0 ? name.substring(0, dot) : name;
		if (tagSize > 0)
			readTag(in.readNBytes(tagSize), audio);

		File wavFile = new File(cacheDir, cacheName + ".wav");
		RandomAccessFile out = new RandomAccessFile(wavFile, "rw");
		// Truncates any stale file left by an earlier run.
		out.setLength(0);
		// Reserves room for the header, which writeHeader fills in once the length is known.
		out.write(new byte[HEADER_SIZE]);
		long length = 0;
		int frames = 0;
		boolean stopped = false;
		try {
			Bitstream bitstream = new Bitstream(in);
			Decoder decoder = new Decoder();
			byte[] bytes = new byte[0];
			for (Header header = nextFrame(bitstream); header != null; header = nextFrame(bitstream)) {
				SampleBuffer samples = (SampleBuffer) decoder.decodeFrame(header, bitstream);
				bitstream.closeFrame();
				short[] pcm = samples.getBuffer();
				int count = samples.getBufferLength();
				if (bytes.length < count * 2)
					bytes = new byte[count * 2];
				for (int i = 0; i < count; i++) {
					// Little-endian, as the WAV data chunk requires.
					bytes[2 * i] = (byte) pcm[i];
					bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
				}
				out.write(bytes, 0, count * 2);
				length += count * 2;
				// The format is taken from the first decoded frame only.
				if (frames++ == 0) {
					audio.frequency = decoder.getOutputFrequency();
					audio.channels = decoder.getOutputChannels();
				}
				// Reports every 32 frames; a false from the callback stops the decode and discards
				// the output.
				if (frames % FRAMES_PER_REPORT == 0 && !callback.onProgress(in.count, total)) {
					stopped = true;
					break;
				}
			}
			// A final report lets progress reach its end; the header is written only for a
			// complete decode.
			if (frames > 0 && !stopped) {
				callback.onProgress(in.count, total);
				writeHeader(out, audio.frequency, audio.channels, length);
			}
		} finally {
			// The source is closed here too, even on failure.
			out.close();
			source.close();
		}
		// An empty or stopped decode leaves no .wav behind.
		if (frames == 0 || stopped) {
			wavFile.delete();
			return null;
		}
		audio.setLength(length);
		// Bytes to ms, e.g. 17,640,000 bytes of stereo at 44100 Hz = 4,410,000 frames = 100,000
		// ms.
		audio.duration = length / 2 / audio.channels * 1000 / audio.frequency;
		return audio;
	}

	private static Header nextFrame(Bitstream bitstream) {
		try {
			return bitstream.readFrame();
		} catch (BitstreamException e) {
			// Any bitstream error is taken as the end of the stream.
			return null;
		}
	}

	/**
	 * Size in bytes of a leading ID3v2 tag (0 when there is none), peeked without consuming it.
	 */
	private static int tagSize(InputStream in) throws IOException {
		// mark(10) covers the 10-byte header read before reset.
		in.mark(10);
		byte[] head = in.readNBytes(10);
		in.reset();
		if (head.length < 10 || head[0] != 'I' || head[1] != 'D' || head[2] != '3')
			return 0;
		// Syncsafe size of 7 bits per byte, plus the 10-byte header; e.g. size bytes 0 0 2 1 give
		// 257 + 10.
		int size = 10 + ((head[6] & 0x7F) << 21 | (head[7] & 0x7F) << 14 | (head[8] & 0x7F) << 7 | (head[9] & 0x7F));
		// Flag 0x10 marks a footer of another 10 bytes.
		return (head[5] & 0x10) != 0 ? size + 10 : size;
	}

	/**
	 * Takes title, artist, album and cover from the ID3v2 tag bytes.
	 */
	private static void readTag(byte[] tagBytes, AudioFile audio) {
		try {
			ID3v2 tag = ID3v2TagFactory.createTag(tagBytes);
			// An empty tag title keeps the title taken from the file name.
			if (tag.getTitle() != null && !tag.getTitle().isEmpty())
				audio.title = tag.getTitle();
			audio.artist = tag.getArtist();
			audio.album = tag.getAlbum();
			audio.setCover(tag.getAlbumImage());
		} catch (Exception e) {
			// an unreadable tag leaves the file name as the title
		}
	}

	private static void writeHeader(RandomAccessFile out, int rate, int channels, long length) throws IOException {
		out.seek(0);
		out.writeBytes("RIFF");
		// The RIFF size counts everything after its first 8 bytes.
		out.writeInt(Integer.reverseBytes((int) (length + HEADER_SIZE - 8)));
		out.writeBytes("WAVEfmt ");
		// 16 is the length of a PCM fmt chunk; the format code 1 that follows means PCM.
		out.writeInt(Integer.reverseBytes(16));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) channels));
		out.writeInt(Integer.reverseBytes(rate));
		// Byte rate and block align for 16-bit samples.
		out.writeInt(Integer.reverseBytes(rate * channels * 2));
		out.writeShort(Short.reverseBytes((short) (channels * 2)));
		out.writeShort(Short.reverseBytes((short) 16));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes((int) length));
	}
}
