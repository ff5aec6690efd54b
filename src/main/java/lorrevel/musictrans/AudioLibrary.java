package lorrevel.musictrans;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lorrevel.musictrans.audio.AudioFile;

/**
 * The decoded tracks in the cache folder, one entry per <key>.json, where the key is derived from
 * the source path.
 */
public final class AudioLibrary {
	private static final String[] CACHE_EXTENSIONS = { ".json", ".wav", ".wave", ".cover" };
	private static AudioLibrary instance;

	private final List<AudioFile> audioFiles = new ArrayList<AudioFile>();

	/**
	 * Created and filled from the cache on first use; synchronized so all threads share one
	 * instance.
	 */
	public static synchronized AudioLibrary getInstance() {
		if (instance == null) {
			instance = new AudioLibrary();
			instance.refresh();
		}
		return instance;
	}

	/**
	 * Hex SHA-1 of the absolute path: stable for a file and usable as a file name.
	 */
	public static String toKey(String path) {
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			// The absolute path is used, so relative and absolute spellings of one file give the
			// same key.
			byte[] digest = sha1.digest(new File(path).getAbsolutePath().getBytes(StandardCharsets.UTF_8));
			StringBuilder key = new StringBuilder();
			for (byte b : digest)
				key.append(String.format("%02x", b & 0xFF));
			return key.toString();
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	public static File getCacheDir() {
		File cacheDir = new File(MusicTransDesktop.getUserDataDir(), "cache");
		// Created on every call, so callers can write into it without checking.
		cacheDir.mkdirs();
		return cacheDir;
	}

	public synchronized void refresh() {
		audioFiles.clear();
		File cacheDir = getCacheDir();
		String[] names = cacheDir.list();
		// Sorting by name keeps the entries in key order across refreshes.
		Arrays.sort(names);
		for (String name : names) {
			if (!name.endsWith(".json"))
				continue;
			String key = name.substring(0, name.length() - ".json".length());
			// The entry is named key.mp3, so its base name is the key; only .json files define
			// entries.
			AudioFile audioFile = new AudioFile(new File(cacheDir, key + ".mp3"));
			audioFile.load();
			audioFiles.add(audioFile);
		}
	}

	public synchronized AudioFile find(String key) {
		for (AudioFile audioFile : audioFiles) {
			if (audioFile.getBaseName().equals(key))
				return audioFile;
		}
		return null;
	}

	public synchronized List<AudioFile> getAudioFiles() {
		// Returns the live list, so callers see later refreshes and removals.
		return audioFiles;
	}

	/**
	 * Deletes the cached files of entry i and drops it from the list.
	 */
	public synchronized void remove(int i) {
		// The entry leaves the list first; each cache extension is then deleted, whether or not
		// its file exists.
		String key = audioFiles.remove(i).getBaseName();
		for (String extension : CACHE_EXTENSIONS)
			new File(getCacheDir(), key + extension).delete();
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
