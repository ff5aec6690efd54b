/*
 * Drives the native DSP with one-second stereo test tones from TestSupport and checks the output
 * samples. It covers voice removal, channel removal with its fade, the equalizer, preamp, volume
 * and clipping, the 72-entry spectrum, and the demo limit. reset turns every effect off and then
 * reinitialises the chain at 44.1 kHz stereo with 4096-sample blocks, so no test sees another's
 * settings.
 */
package lorrevel.musictrans;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static lorrevel.musictrans.TestSupport.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The native DSP chain as Transcoder and the effect dialogs drive it; the DEMO limit runs last
 * because lifting it lasts for the whole JVM.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NativeInterfaceTest {

	@BeforeEach
	void reset() {
		NativeInterface.dspVoiceRemovalEnable(0);
		NativeInterface.dspEQEnable(0);
		NativeInterface.dspEQSetBands(new float[10]);
		NativeInterface.dspSetPreamp(1f);
		NativeInterface.dspPanning(false, false, RATE);
		NativeInterface.dspInit(RATE, 2, 4096, 4);
	}

	/** The RBJ band-pass AudioEngine sends, between lowHz and highHz. */
	static void bandPass(double lowHz, double highHz) {
		// centre is the geometric mean of the band edges, and q is centre over the bandwidth. For
		// 500..2000 Hz this gives centre 1000 Hz and q = 1000/1500 ≈ 0.667.
		double centre = Math.sqrt(lowHz * highHz), q = centre / (highHz - lowHz);
		double w = 2 * Math.PI * centre / RATE, alpha = Math.sin(w) / (2 * q), a0 = 1 + alpha;
		// Feedback coefficients go first and feed-forward second, each divided by a0. The filter
		// order is 2 and the centre is rounded to whole hertz.
		NativeInterface.dspVoiceRemovalFilter(new double[] { 1, -2 * Math.cos(w) / a0, (1 - alpha) / a0 },
				new double[] { q * alpha / a0, 0, -q * alpha / a0 }, 2, (int) Math.round(centre));
	}

	@Test
	void voiceRemovalKeepsWhatIsOutsideItsBand() {
		bandPass(500, 2000);
		NativeInterface.dspVoiceRemovalAmount(1f);
		NativeInterface.dspVoiceRemovalEnable(1);
		// The 100 Hz left tone lies below the 500 Hz band edge. An 8000 sine has an RMS of about
		// 5657, and the output must keep over 80% of it, about 4525.
		assertTrue(rms(run(tone(100, 8000, 100, 8000), 1f), 0) > 0.8 * 8000 / Math.sqrt(2));
	}

	@Test
	void channelRemovalPlaysTheOtherChannelOnBoth() {
		short[] in = tone(300, 8000, 700, 5000);
		NativeInterface.dspPanning(true, false, RATE);
		short[] out = run(in.clone(), 1f);
		// From frame 441 (sample 882) on, the fade is over. With the left channel removed, both
		// outputs equal the right input.
		for (int i = 2 * 441; i < out.length; i += 2)
			assertArrayEquals(new short[] { in[i + 1], in[i + 1] }, new short[] { out[i], out[i + 1] });
		// out[440] is the left sample of frame 220, and the blend weight there is 221/441 ≈ 0.501.
		// The expected value mixes the left input of that frame with its right input, to within 1.
		double faded = 221 / 441.0; // frame 220 of a linear 441-frame fade
		assertEquals(in[440] * (1 - faded) + in[441] * faded, out[440], 1, "halfway through the fade");
		// With the flags swapped, the left input plays on both sides.
		NativeInterface.dspPanning(false, true, RATE);
		out = run(in.clone(), 1f);
		for (int i = 2 * 441; i < out.length; i += 2)
			assertArrayEquals(new short[] { in[i], in[i] }, new short[] { out[i], out[i + 1] });
	}

	@Test
	void equalizerBandRaisesItsToneWhileEnabled() {
		float[] bands = new float[10];
		bands[5] = 10f;
		NativeInterface.dspEQSetBands(bands);
		double amp = 2000 / Math.sqrt(2);
		// Setting bands does nothing while the equalizer is off: channel 1 keeps 2000/√2 ≈ 1414
		// RMS, within 1%.
		assertEquals(amp, rms(run(tone(1000, 2000, 1000, 2000), 1f), 1), 0.01 * amp);
		NativeInterface.dspEQEnable(1);
		// The gain is taken as 20·log10 of the RMS ratio and must match the 10 set on band 5,
		// within 0.3 dB.
		double db = 20 * Math.log10(rms(run(tone(1000, 2000, 1000, 2000), 1f), 1) / amp);
		assertEquals(10, db, 0.3);
	}

	@Test
	void preampVolumeClippingAndPeakLevel() {
		NativeInterface.dspSetPreamp(2f);
		// A preamp of 2 and a volume of 0.25 halve the signal, so an amplitude of 16000 becomes
		// 8000, an RMS of about 5657.
		short[] out = run(tone(500, 16000, 500, 16000), 0.25f);
		assertEquals(8000 / Math.sqrt(2), rms(out, 0), 10);
		// The peak is a fraction of 32768 (8000/32768 ≈ 0.244). The next call returns 0, so
		// reading the peak clears it.
		assertEquals(8000 / 32768f, NativeInterface.dspGetMaxLevel(), 2 / 32768f);
		assertEquals(0f, NativeInterface.dspGetMaxLevel());
		NativeInterface.dspSetPreamp(4f);
		// At 4× the 16000 tone would reach 64000. A 500 Hz period is 88.2 frames, so frames 22 and
		// 66 sit at the crest and the trough, where output stops at the 16-bit limits.
		out = run(tone(500, 16000, 500, 16000), 1f);
		assertEquals(32767, out[2 * 22], "clipped at the crest");
		assertEquals(-32768, out[2 * 66], "clipped at the trough");
		assertEquals(1f, NativeInterface.dspGetMaxLevel());
	}

	@Test
	void spectrumPeaksAtA4ForA440HzTone() {
		float[] spectrum = new float[72];
		NativeInterface.dspGetSpectrum(spectrum, 440);
		// Right after dspInit the spectrum is all zeros.
		assertArrayEquals(new float[72], spectrum, "silent after dspInit");
		run(tone(440, 8000, 440, 8000), 1f);
		NativeInterface.dspGetSpectrum(spectrum, 440);
		// With 440 as the reference, the 440 Hz tone peaks at index 33 at exactly 1, and every
		// other index stays below 0.1.
		assertEquals(1f, spectrum[33]);
		for (int i = 0; i < 72; i++)
			assertTrue(i == 33 || spectrum[i] < 0.1f, "index " + i + ": " + spectrum[i]);
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void demoGoesSilentAfterSixMinutesUntilLicensed() {
		// At 8000 Hz stereo, a 16000-sample buffer is one second.
		NativeInterface.dspInit(8000, 2, 16000, 4);
		short[] second = new short[16000];
		java.util.Arrays.fill(second, (short) 1000);
		int frames = 0;
		short[] out;
		do {
			out = second.clone();
			NativeInterface.dspProcess(out, 0, out.length, 1f);
			// Counts left samples from the start up to the first zero one, that is, the frames
			// still audible in this second.
			for (int i = 0; i < out.length && out[i] != 0; i += 2)
				frames++;
		} while (out[out.length - 1] != 0 && frames < 400 * 8000);
		// Silence must begin after 300 s and no later than 360 s.
		assertTrue(frames > 300 * 8000 && frames <= 360 * 8000, "silent after " + frames / 8000.0 + " s");
		out = second.clone();
		NativeInterface.dspProcess(out, 0, out.length, 1f);
		assertArrayEquals(new short[out.length], out, "stays silent");
		// Once license data is set, the constant 1000 input passes unchanged at volume 1.
		NativeInterface.licSetCustomLicenseInfo("group", 12345L, "hash");
		out = second.clone();
		NativeInterface.dspProcess(out, 0, out.length, 1f);
		assertArrayEquals(second, out);
	}
}
