/*
 * Describes one cached audio item: tags, sample rate, channel count, byte length, duration and
 * optional cover art. Its related files sit beside the source file and share its base name: .json
 * holds the metadata, .cover the image bytes, .wav the samples that open reads, and .wave is the
 * file getWaveFile names. save writes metadata and cover and load reads them back, so load needs
 * an earlier save under the same name.
 */
package lorrevel.musictrans.audio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

import org.eclipse.swt.graphics.Image;
import org.json.JSONObject;

import lorrevel.core.FileUtils;
import lorrevel.core.swt.SwtUtils;
import lorrevel.musictrans.Logger;

public class AudioFile {
	private static final String TAG = AudioFile.class.getSimpleName();

	String title;
	String artist;
	String album;
	int frequency;
	int channels;
	private long length;
	long duration;

	private File sourceFile;
	/**
	 * Null until open is called; it is then opened read-only on the .wav sibling.
	 */
	RandomAccessFile raf;

	public AudioFile(File sourceFile) {
		length = 0;
		this.sourceFile = sourceFile;
	}

	public final void open() throws FileNotFoundException {
		Logger.log(TAG, "open " + sourceFile.getAbsolutePath());
		raf = new RandomAccessFile(new File(sourceFile.getParentFile(),
				getBaseName() + ".wav"), "r");
	}

	byte[] rawBuffer = null;

	public final int getFrequency() {
		return frequency;
	}

	public final int getChannels() {
		return channels;
	}

	public final String getTitle() {
		return title;
	}

	public final String getArtist() {
		return artist;
	}

	public final long getLength() {
		return length;
	}

	public final void setLength(long length) {
		this.length = length;
	}
	
	public String toString() {
		return String.format("AudioFile {title:%s, artist:%s, album:%s, freq:%d, channels:%d, time:%d[ms], len:%d[bytes]", 
				title, artist, album, frequency, channels, duration, length);
	}
	
	public final String getBaseName() {
		// Strips only the last extension: song.mp3 gives song and a.b.wav gives a.b. A name whose
		// only dot is at index 0, such as .hidden, is kept whole because dotPos must be above
		// zero.
		String fileName = sourceFile.getName();
		int dotPos = fileName.lastIndexOf(".");
		if (dotPos > 0)
			fileName = fileName.substring(0, dotPos);
		return fileName;
	}
	
	private File getMetadataFile() {
		return new File(sourceFile.getParentFile(), getBaseName() + ".json");
	}
	
	private File getCoverFile() {
		return new File(sourceFile.getParentFile(), getBaseName() + ".cover");
	}
	
	public final File getWaveFile() {
		return new File(sourceFile.getParentFile(),
				getBaseName() + ".wave");
	}
	
	public final void save() {
		JSONObject json = new JSONObject();
		json.put("title", title);
		json.put("artist", artist);
		json.put("album", album);
		json.put("freq", frequency);
		json.put("length", length);
		json.put("time", duration);
		json.put("channels", channels);
		
		String jsonStr = json.toString();
		File metadataFile = getMetadataFile();

		Logger.log(TAG, "save audiofile " + metadataFile.getAbsolutePath() + " as " + jsonStr);
		try {
			FileUtils.writeBytes(metadataFile, jsonStr.getBytes("UTF-8"));

			// The cover file is written only when cover bytes have been set.
			if (cover != null) {
				File coverFile = getCoverFile();
				Logger.log(TAG, "save cover as" + coverFile);
				FileUtils.writeBytes(coverFile, cover);
			}
		} catch (Throwable e) { 
			throw sneakyThrow(e);
		}
	}
	
	public final void load() {
		
		String jsonStr = FileUtils.readText(getMetadataFile(), "UTF-8");

		JSONObject json = new JSONObject(jsonStr);
		// optString yields an empty string for a missing text field, while getInt and getLong
		// below throw JSONException if freq, length, time or channels are absent.
		title = json.optString("title");
		artist = json.optString("artist");
		album = json.optString("album");
		frequency = json.getInt("freq");
		length = json.getLong("length");
		duration = json.getLong("time");
		channels = json.getInt("channels");
		
		File coverFile = getCoverFile();
		if (coverFile.exists()) {
			cover = FileUtils.readBytes(coverFile);
		} else {
			// Reset so a reload cannot keep a cover from an earlier state.
			cover = null;
		}
	}
	
	private byte[] cover;
	public final Image getCover() {
		// Decoding happens on every call; bytes that fail to decode give null instead of an
		// exception.
		if (cover == null) return null;
		try {
			return SwtUtils.loadImage(cover);
		} catch (Exception e) {
		}
		return null;
	}

	public final void setCover(byte[] imageData) {
		this.cover = imageData;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// As in MusicTransDesktop, the erased cast throws the original Throwable unchanged; the
		// return type only allows throw sneakyThrow(e) at call sites.
		throw (T) thrown;
	}
}
