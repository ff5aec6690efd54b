/*
 * Tests the audio path on one MP3. It checks decoding and cache files from openAudioFile,
 * AudioProcessor's level and zoom arithmetic, AudioEngine's loop wrap, and Transcoder's tempo
 * change and threaded playback reports. Every open goes through TestSupport.display first, which
 * installs the display, worker and library that openAudioFile relies on. The tempo is set through
 * a static call, so the tempo test puts 75 back in finally.
 */
package lorrevel.musictrans.audio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import lorrevel.musictrans.AudioLibrary;
import lorrevel.musictrans.MusicTransDesktop;
import lorrevel.musictrans.ProgressCallback;
import lorrevel.musictrans.TestSupport;

/**
 * Decoding and caching, levels and zoom, loop wrap, tempo and playback of the test MP3
 * (2 s of 440 Hz at half scale, then 1 s of silence, 44.1 kHz stereo).
 */
class AudioTest {
	static final String MP3 = new File("src/test/resources/test.mp3").getAbsolutePath();

	/** Records every report. */
	static final class Reports implements ProgressCallback {
		/**
		 * The synchronized methods let the transcoder's thread append while the test reads.
		 */
		final List<long[]> calls = new ArrayList<>();

		@Override
		public synchronized boolean onProgress(long offset, long total) {
			calls.add(new long[] { offset, total });
			return true;
		}

		/**
		 * Returns null when nothing was reported.
		 */
		synchronized long[] last() {
			return calls.isEmpty() ? null : calls.get(calls.size() - 1);
		}
	}

	static AudioFile open(ProgressCallback callback) {
		TestSupport.display();
		return MusicTransDesktop.openAudioFile(MP3, callback);
	}

	@Test
	void openDecodesTagsIntoTheCacheAndReopensFromIt() {
		TestSupport.display();
		AudioLibrary library = AudioLibrary.getInstance();
		String key = AudioLibrary.toKey(MP3);
		library.refresh();
		// Clears any cache entry left by an earlier run, so the first open must decode and report
		// progress.
		if (library.find(key) != null)
			library.remove(library.getAudioFiles().indexOf(library.find(key)));

		Reports reports = new Reports();
		AudioFile file = open(reports);
		assertEquals("Test Tone", file.getTitle());
		assertEquals("MusicTrans Tests", file.getArtist());
		assertEquals(44100, file.getFrequency());
		assertEquals(2, file.getChannels());
		assertEquals(3000, file.duration, 100);
		// The length is in bytes, 4 per 16-bit stereo frame. For example, 529200 bytes is 132300
		// frames, and 132300·1000/44100 = 3000 ms.
		assertEquals(file.duration, file.getLength() / 4 * 1000 / 44100);
		File cache = AudioLibrary.getCacheDir();
		for (String ext : new String[] { ".json", ".wav", ".cover" })
			assertTrue(new File(cache, key + ext).exists(), ext);
		// The .wav file is the PCM data plus a 44-byte header.
		assertEquals(file.getLength() + 44, new File(cache, key + ".wav").length());
		assertFalse(reports.calls.isEmpty());
		for (long[] call : reports.calls)
			assertTrue(call[1] > 0 && call[0] <= call[1]);
		assertEquals(reports.last()[1], reports.last()[0]);

		Reports again = new Reports();
		AudioFile cached = open(again);
		// The second open is served from the cache and reports no progress at all.
		assertTrue(again.calls.isEmpty());
		assertEquals("Test Tone", cached.getTitle());
		assertEquals(file.getLength(), cached.getLength());

		// Processing before removal lets the check below cover the .wave file as well.
		new AudioProcessor(cached).process();
		library.remove(library.getAudioFiles().indexOf(library.find(key)));
		assertNull(library.find(key));
		for (String ext : new String[] { ".json", ".wav", ".wave", ".cover" })
			assertFalse(new File(cache, key + ext).exists(), ext);
	}

	@Test
	void textNamedMp3GivesNullAndSavesNothing() throws Exception {
		File text = new File(System.getProperty("user.home"), "notes.mp3");
		text.getParentFile().mkdirs();
		Files.writeString(text.toPath(), "just some words, no audio in here\n".repeat(50));
		Reports reports = new Reports();
		TestSupport.display();
		// A text file named .mp3 must give null and leave no cache file whose name starts with its
		// key.
		assertNull(MusicTransDesktop.openAudioFile(text.getPath(), reports));
		String key = AudioLibrary.toKey(text.getPath());
		for (String name : AudioLibrary.getCacheDir().list())
			assertFalse(name.startsWith(key), name);
	}

	@Test
	void levelsAndZoomArithmetic() {
		AudioFile file = open(new Reports());
		// Deleting the level file makes process compute the levels; reread then loads them, and
		// they must match.
		file.getWaveFile().delete();
		AudioProcessor processor = new AudioProcessor(file);
		processor.process();
		// Thirty columns cover 3 s, so the tone fills about columns 0..19. Columns 19..21 around
		// that edge are skipped; the tone sits near 64 and the silence at 0.
		byte[] levels = processor.getLevels(10, 30);
		assertEquals(30, levels.length);
		for (int x = 1; x < 19; x++)
			assertEquals(64, levels[x], 6, "tone at " + x);
		for (int x = 22; x < 30; x++)
			assertEquals(0, levels[x], "silence at " + x);
		AudioProcessor reread = new AudioProcessor(file);
		reread.process();
		assertArrayEquals(levels, reread.getLevels(10, 30));

		// Half the byte length is the sample count, and 2·blockSize samples make one block,
		// rounded up.
		int blocks = (int) Math.ceil(file.getLength() / 2.0 / (2 * AudioBuffer.blockSize));
		assertEquals(blocks / 300f, processor.pixelTime(10, 300), 1e-4);
		assertEquals(processor.pixelTime(10, 300) / 2, processor.pixelTime(9, 300), 1e-6);
		// One zoom step down doubles the columns, 600 for a 300-pixel width. That allows a scroll
		// of 300 and puts offset 300 halfway, at 0.5; at zoom 10 everything fits and the maximum
		// offset is 0.
		assertEquals(600, processor.getLevels(9, 300).length);
		assertEquals(0, processor.maxOffset(10, 300));
		assertEquals(300, processor.maxOffset(9, 300));
		assertEquals(0.5f, processor.offsetTime(9, 300, 300), 1e-6);
		assertEquals(0.5f, processor.cursorTime(blocks * AudioBuffer.blockSize / 2), 1e-6);
	}

	@Test
	void loopWrapsAtItsEnd() {
		AudioEngine engine = new AudioEngine(open(new Reports()), 250);
		short[] buffer = new short[4096];
		engine.setLoopEnd(1000);
		// With only an end set, the read stops at 1000 samples and the position wraps to 0.
		assertEquals(1000, engine.read(buffer, 0, 4096));
		assertEquals(0, engine.getPosition());
		engine.setLoopStart(400);
		engine.read(buffer, 0, 4096);
		assertEquals(400, engine.getPosition());
		// With the loop at 400..1000, a read returns 1000 − 400 = 600 samples and wraps back to
		// 400.
		assertEquals(600, engine.read(buffer, 0, 4096));
		assertEquals(400, engine.getPosition());
		engine.reset();
		// After reset a full 4096 comes back, so reset also dropped the 400..1000 loop.
		assertEquals(4096, engine.read(buffer, 0, 4096));
		assertEquals(4096, engine.getPosition());
		// "Loop end" at the playing position: the next read starts over
		engine.setLoopEnd(engine.getPosition());
		assertEquals(4096, engine.read(buffer, 0, 4096));
		assertEquals(0, engine.getPosition());
	}

	@Test
	void halfTempoDoublesTheLengthAndKeepsThePitch() {
		AudioFile file = open(new Reports());
		AudioEngine engine = new AudioEngine(file, 250);
		Transcoder transcoder = new Transcoder(engine, 4096, 44100, 2);
		try {
			// 25 is half speed and 75 is normal speed, as the comparison with a direct read below
			// shows.
			AudioEngine.setTempo(25);
			short[] left = new short[(int) file.getLength()];
			int frames = 0;
			// produce returns the sample count it wrote, and a negative count at the end; even
			// indices hold the left channel.
			for (int n = transcoder.produce(); n >= 0; n = transcoder.produce()) {
				for (int i = 0; i < n; i += 2)
					left[frames++] = transcoder.output[i];
			}
			// Half of engine.length is taken as the input frame count, and at half tempo the
			// output must have twice as many frames, within 5%.
			assertEquals(2.0, (double) frames / (engine.length / 2), 0.05);
			int crossings = 0;
			double power = 0;
			// Output frames 22050..66150 are seconds 0.5 to 1.5, inside the tone, which lasts 4 s
			// at half tempo. A 440 Hz tone crosses zero 880 times a second, so the pitch holds.
			for (int i = 22050; i < 66150; i++) {
				if ((left[i - 1] < 0) != (left[i] < 0))
					crossings++;
				power += (double) left[i] * left[i];
				if ((i - 22049) % 441 == 0) {
					// every 10 ms keeps the tone's level (joins in phase): RMS of 60/128 full scale
					assertEquals(60 * 256 / Math.sqrt(2), Math.sqrt(power / 441), 600, "at " + i);
					power = 0;
				}
			}
			assertEquals(880, crossings, 10);

			AudioEngine.setTempo(75);
			engine.reset();
			short[] direct = new short[4096];
			engine.read(direct, 0, 4096);
			engine.reset();
			assertEquals(4096, transcoder.produce());
			// At normal tempo the first transcoded block equals a direct engine read.
			assertArrayEquals(direct, Arrays.copyOf(transcoder.output, 4096));
		} finally {
			AudioEngine.setTempo(75);
		}
	}

	@Test
	void playbackReportsRisingPositionsAndEndsAtTheLength() throws Exception {
		AudioEngine engine = new AudioEngine(open(new Reports()), 250);
		Transcoder transcoder = new Transcoder(engine, 4096, 44100, 2);
		Reports reports = new Reports();
		transcoder.setListener(reports);
		transcoder.start();
		long end = System.currentTimeMillis() + 15000;
		// Playback runs on the transcoder's own thread; the test polls for up to 15 s.
		while (transcoder.isRunning() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		transcoder.dispose();
		assertFalse(transcoder.isRunning());
		assertTrue(reports.calls.size() >= 8, "reports: " + reports.calls.size());
		// There must be at least 8 reports, starting before the end and never going back.
		assertTrue(reports.calls.get(0)[0] < engine.length);
		for (int i = 1; i < reports.calls.size(); i++)
			assertTrue(reports.calls.get(i)[0] >= reports.calls.get(i - 1)[0]);
		// The final report gives the full length as both offset and total.
		assertArrayEquals(new long[] { engine.length, engine.length }, reports.last());
	}
}
