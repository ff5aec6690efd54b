package lorrevel.musictrans.effects;

import static lorrevel.musictrans.dialog.DialogCloser.*;
import static lorrevel.musictrans.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import lorrevel.core.swt.widgets.ComboBox;
import lorrevel.core.swt.widgets.Slider;
import lorrevel.core.swt.widgets.ToggleButton;
import lorrevel.core.ui.widgets.ImageButton;
import lorrevel.core.ui.widgets.TextButton;
import lorrevel.musictrans.NativeInterface;
import lorrevel.musictrans.TestSupport;
import lorrevel.musictrans.dialog.DialogCloser;
import lorrevel.musictrans.audio.AudioEngine;
import lorrevel.musictrans.dialog.MainWindow;
import lorrevel.musictrans.waveform.NoteStripView;
import lorrevel.musictrans.waveform.WaveformView2;

/**
 * The controls of the main window with test.mp3 loaded: play, loop, pause, stop, the note display,
 * seek, zoom and scroll, and the effect buttons and what their dialogs do.
 */
class EffectDialogsTest {
	static MainWindow window;
	static Shell shell;

	@BeforeAll
	static void openWindowWithFile() throws IOException {
		// the vendor services are out of reach: the proxy is a closed local port
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		DialogCloser demo = new DialogCloser("MusicTrans DEMO");
		window = new MainWindow(TestSupport.display());
		// The main window is found by its title among the open shells.
		for (Shell s : TestSupport.display().getShells())
			if ("MusicTrans".equals(s.getText())) shell = s;
		demo.await();
		// as MainWindow.show does, without its blocking event loop
		shell.pack();
		shell.open();
		window.openFile(new File("src/test/resources/test.mp3").getAbsolutePath());
		TestSupport.pumpUntil(() -> window.getAudioFile() != null, 20000);
		pump(500);
	}

	@AfterAll
	static void closeWindow() {
		DialogCloser.dispose(shell);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static ImageButton effectButton(int id) {
		for (ImageButton button : find(shell, ImageButton.class))
			if (Integer.valueOf(id).equals(button.getData("id"))) return button;
		return null;
	}

	static void select(ComboBox combo, int index) {
		combo.select(index);
		// The Selection event makes the listeners react as to a choice made by hand.
		combo.notifyListeners(SWT.Selection, new Event());
	}

	static void pump(long ms) {
		long end = System.currentTimeMillis() + ms;
		// The extra second keeps the clock condition, not the timeout, ending the pump.
		TestSupport.pumpUntil(() -> System.currentTimeMillis() > end, ms + 1000);
	}

	/** A pixel of a control as it paints itself. */
	static RGB pixel(Control control, int x, int y) {
		Image image = new Image(control.getDisplay(), control.getSize().x, control.getSize().y);
		GC gc = new GC(image);
		control.print(gc);
		gc.dispose();
		ImageData data = image.getImageData();
		// Goes through the palette so the pixel value becomes an RGB whatever the image depth.
		RGB rgb = data.palette.getRGB(data.getPixel(x, y));
		image.dispose();
		return rgb;
	}

	static int brightness(Control control, int x, int y) {
		RGB rgb = pixel(control, x, y);
		// From 0 for black to 765 for white.
		return rgb.red + rgb.green + rgb.blue;
	}

	/** Plays from the start for a while, stops, and returns how many samples a second playback read. */
	static int playbackRate() {
		AudioEngine timer = window.getTimer();
		timer.seekTo(0);
		click(find(shell, TextButton.class).get(0));
		// measured once the sound server has started to take the samples
		TestSupport.pumpUntil(() -> timer.getPosition() > 8192, 5000);
		pump(300);
		long start = System.currentTimeMillis();
		int from = timer.getPosition();
		pump(1000);
		// Interleaved samples per second: (position change × 1000) / elapsed ms.
		int rate = (int) ((timer.getPosition() - from) * 1000L / (System.currentTimeMillis() - start));
		click(find(shell, TextButton.class).get(1));
		return rate;
	}

	@Test
	void playLightsTheNoteLoopsPausesAndStops() {
		// Play, Stop, Loop start, Loop end, Loop off
		List<TextButton> buttons = find(shell, TextButton.class);
		AudioEngine timer = window.getTimer();
		click(buttons.get(0));
		// 44100 interleaved samples is 0.5 s of stereo.
		TestSupport.pumpUntil(() -> timer.getPosition() > 44100, 5000);
		NoteStripView strip = find(shell, NoteStripView.class).get(0);
		TestSupport.pumpUntil(() -> {
			// A4 is white key 19 of 42; G4 beside it stays dark
			float key = (strip.getSize().x - 41 * 4) / 42f + 4;
			int y = strip.getSize().y * 55 / 100;
			// The lit key must be brighter by more than 100 of the 765 steps.
			return brightness(strip, (int) (19.5f * key), y) > brightness(strip, (int) (18.5f * key), y) + 100;
		}, 3000);

		click(buttons.get(2));
		int start = timer.getPosition();
		TestSupport.pumpUntil(() -> timer.getPosition() > start + 44100, 5000);
		click(buttons.get(3));
		int end = timer.getPosition();
		// past the end of the 3 s file, playback still wraps inside the loop
		pump(2500);
		assertTrue(window.getTranscoder().isRunning());
		assertTrue(timer.getPosition() >= start && timer.getPosition() <= end, start + " " + timer.getPosition() + " " + end);

		click(buttons.get(0));
		// Play while playing pauses; the position must stay put.
		int paused = timer.getPosition();
		pump(300);
		assertEquals(paused, timer.getPosition());
		click(buttons.get(0));
		TestSupport.pumpUntil(() -> timer.getPosition() != paused, 2000);

		// loop off: the file plays to its end, where playback stops and rewinds
		click(buttons.get(4));
		TestSupport.pumpUntil(() -> timer.getPosition() == 0, 5000);
		assertFalse(window.getTranscoder().isRunning());
		click(buttons.get(0));
		click(buttons.get(1));
		assertFalse(window.getTranscoder().isRunning());
		assertEquals(0, timer.getPosition());
	}

	@Test
	void draggedEndHandleMovesTheLoopEndAndItsHighlight() {
		List<TextButton> buttons = find(shell, TextButton.class);
		WaveformView2 view = find(shell, WaveformView2.class).get(0);
		AudioEngine timer = window.getTimer();
		// Interleaved samples, the units of seekTo and getPosition.
		int samples = (int) (window.getAudioFile().getLength() / 2);
		int w = view.getContentWidth(), h = view.getContentHeight();
		timer.seekTo(0);
		click(buttons.get(2));
		// Loop from 0 to three quarters of the track.
		timer.seekTo(samples * 3 / 4);
		click(buttons.get(3));
		// the end handle sits at the bottom, mostly right of its line
		mouse(view, SWT.MouseDown, w * 3 / 4 + 10, h - 10);
		mouse(view, SWT.MouseMove, w / 2, h - 10);
		mouse(view, SWT.MouseUp, w / 2, h - 10);
		// the tone is purple inside the loop, green past its new end
		RGB inside = pixel(view, w * 4 / 10, h / 2 - 8), outside = pixel(view, w * 6 / 10 + 3, h / 2 - 8);
		assertTrue(inside.blue > inside.green && outside.green > outside.blue, inside + " " + outside);
		// played from 0.3 s before the new end, playback wraps to the start
		timer.seekTo(samples / 2 - 26460);
		click(buttons.get(0));
		pump(600);
		int position = timer.getPosition();
		click(buttons.get(1));
		// 600 ms from 0.3 s before the end has wrapped to the start, below the seek point.
		assertTrue(position < samples / 2 - 26460, "at " + position);
	}

	@Test
	void noLoopLeavesNoHandleToDrag() {
		List<TextButton> buttons = find(shell, TextButton.class);
		WaveformView2 view = find(shell, WaveformView2.class).get(0);
		AudioEngine timer = window.getTimer();
		int samples = (int) (window.getAudioFile().getLength() / 2);
		int w = view.getContentWidth(), h = view.getContentHeight();
		click(buttons.get(4));
		// a drag from the bottom left corner, where an unset end handle would sit at pixel -1
		mouse(view, SWT.MouseDown, 2, h - 5);
		mouse(view, SWT.MouseMove, w / 4, h - 5);
		mouse(view, SWT.MouseUp, w / 4, h - 5);
		// no loop end was made where the drag ended: playback runs on past it
		timer.seekTo(samples / 4 - 8820);
		click(buttons.get(0));
		TestSupport.pumpUntil(() -> timer.getPosition() > samples / 4 + 8820, 3000);
		click(buttons.get(1));
	}

	/** Drags the view by dx pixels (to the left scrolls towards the end) and seeks to its left edge. */
	static int dragAndSeek(WaveformView2 view, int dx) {
		int h = view.getContentHeight();
		mouse(view, SWT.MouseDown, 0, h / 2);
		mouse(view, SWT.MouseMove, dx, h / 2);
		mouse(view, SWT.MouseUp, dx, h / 2);
		click(view, 0, h / 2);
		return window.getTimer().getPosition();
	}

	@Test
	void narrowedViewAtTheLastZoomStepKeepsItsScrollRange() {
		WaveformView2 view = find(shell, WaveformView2.class).get(0);
		Point size = shell.getSize();
		int w = view.getContentWidth();
		// Ten clicks on zoom in reach the last zoom step.
		for (int i = 0; i < 10; i++) click(view, w - 24, 24);
		// one view width before the end, then the same after the window got narrower at the end
		dragAndSeek(view, -100000000);
		// Dragging back by one view width and seeking to the left edge gives the position one
		// width before the end.
		int wide = dragAndSeek(view, w);
		dragAndSeek(view, -100000000);
		shell.setSize(size.x - 100, size.y);
		pump(300);
		int narrow = dragAndSeek(view, view.getContentWidth());
		shell.setSize(size);
		pump(300);
		// Ten clicks on zoom out, the button 44 pixels left of zoom in, restore the full view.
		for (int i = 0; i < 10; i++) click(view, w - 24 - 44, 24);
		// A tolerance of length / 8192 allows for rounding to whole pixels.
		assertEquals(wide, narrow, window.getAudioFile().getLength() / 8192);
	}

	@Test
	void clickSeeksAndZoomAndDragMoveTheView() {
		WaveformView2 view = find(shell, WaveformView2.class).get(0);
		AudioEngine timer = window.getTimer();
		int samples = (int) (window.getAudioFile().getLength() / 2);
		int w = view.getContentWidth();
		click(view, w / 2, 100);
		// A click at the middle of the full view seeks to half the track.
		assertEquals(samples / 2, timer.getPosition(), samples / 100);
		// zoom in (the right of the two buttons at the top right): the view spans half the track
		click(view, w - 24, 24);
		click(view, w / 2, 100);
		assertEquals(samples / 4, timer.getPosition(), samples / 100);
		// dragging left by half the width shows the second quarter
		mouse(view, SWT.MouseDown, w / 2, 100);
		mouse(view, SWT.MouseMove, 0, 100);
		mouse(view, SWT.MouseUp, 0, 100);
		click(view, w / 2, 100);
		assertEquals(samples / 2, timer.getPosition(), samples / 100);
		// Zoom out again so the view spans the whole track.
		click(view, w - 24 - 44, 24);
	}

	@Test
	void effectButtonsOpenTheirDialogs() {
		String[] titles = {"Voice Removal", "Surround", "Equalizer"};
		for (int id = 0; id < 3; id++) {
			DialogCloser dialog = new DialogCloser(titles[id]);
			click(effectButton(id));
			// The click opens the dialog modally and returns only after the closer shut it, so
			// text is already set.
			assertNotNull(dialog.text, titles[id]);
		}
	}

	/** In the equalizer: a preset, then the first band dragged to the top by hand. */
	static final class BandMove extends DialogCloser {
		int presetBefore;
		int presetAfter;
		String readout;

		BandMove() {
			super("Equalizer");
		}

		@Override
		protected void act(Shell shell) {
			ComboBox presets = find(shell, ComboBox.class).get(0);
			select(presets, 1);
			presetBefore = presets.getSelectionIndex();
			// the preamp slider comes first, then the ten bands
			Slider band = find(shell, Slider.class).get(1);
			// y 0 is the top of the band, its maximum of +10 dB.
			mouse(band, SWT.MouseDown, band.getSize().x / 2, 0);
			mouse(band, SWT.MouseUp, band.getSize().x / 2, 0);
			readout = EqualizerDialog.bandReadouts[0].getText();
			presetAfter = presets.getSelectionIndex();
		}
	}

	@Test
	void bandMovedByHandShowsItsGainAndSelectsCustom() {
		BandMove move = new BandMove();
		click(effectButton(2));
		assertEquals(1, move.presetBefore);
		assertEquals("+10dB", move.readout);
		// A band moved by hand switches the preset list to entry 0.
		assertEquals(0, move.presetAfter);
	}

	/** In voice removal: the "Male Voice" preset, then the band label. */
	static final class MalePreset extends DialogCloser {
		String band;

		MalePreset() {
			super("Voice Removal");
		}

		@Override
		protected void act(Shell shell) {
			select(find(shell, ComboBox.class).get(0), 2);
			for (Label label : find(shell, Label.class))
				if (label.getText().startsWith("Bandpass")) band = label.getText();
		}
	}

	@Test
	void voicePresetMovesTheBand() {
		MalePreset preset = new MalePreset();
		click(effectButton(0));
		// 40% of the low slider's half range (10·16^0.2 Hz) and 30% of the high one's (2500·8.8^0.85 Hz)
		assertEquals("Bandpass Filter: 17 - 15876", preset.band);
	}

	@Test
	void tempoSliderSetsThePlaybackSpeed() {
		// The main window's sliders: 0 is volume, 1 is tempo.
		Slider tempo = find(shell, Slider.class).get(1);
		// the left end of the slider is 25%
		mouse(tempo, SWT.MouseDown, 0, 5);
		mouse(tempo, SWT.MouseUp, 0, 5);
		try {
			// a quarter of the 2 x 44100 samples a second that 100% reads
			assertEquals(RATE * 2 / 4, playbackRate(), RATE / 6);
		} finally {
			tempo.setValue(75, true, false);
		}
	}

	@Test
	void volumeSliderSetsTheLevelPlaybackWrites() {
		Slider volume = find(shell, Slider.class).get(0);
		window.getTimer().seekTo(0);
		click(find(shell, TextButton.class).get(0));
		pump(300);
		// The first reading is discarded; the next one after 300 ms is used.
		NativeInterface.dspGetMaxLevel();
		pump(300);
		float full = NativeInterface.dspGetMaxLevel();
		// The middle of the volume slider should halve the level.
		mouse(volume, SWT.MouseDown, volume.getSize().x / 2, 5);
		mouse(volume, SWT.MouseUp, volume.getSize().x / 2, 5);
		pump(100);
		NativeInterface.dspGetMaxLevel();
		pump(300);
		float half = NativeInterface.dspGetMaxLevel();
		click(find(shell, TextButton.class).get(1));
		volume.setValue(100, true, false);
		// The tone is at half scale, so full volume peaks near 0.5.
		assertEquals(0.5, full, 0.05);
		assertEquals(0.5, half / full, 0.03);
	}

	/** In surround: switched on with the right channel removed, then off again. */
	static final class RightChannelRemoved extends DialogCloser {
		/**
		 * 300 Hz left and 700 Hz right at different levels, so any mixing or swap shows in the
		 * output.
		 */
		short[] in = tone(300, 8000, 700, 5000);
		short[] out;

		RightChannelRemoved() {
			super("Surround");
		}

		@Override
		protected void act(Shell shell) {
			ToggleButton toggle = find(shell, ToggleButton.class).get(0);
			click(toggle);
			select(find(shell, ComboBox.class).get(0), 1);
			// Runs through the DSP while the dialog's settings are live, before the toggle turns
			// it off again.
			out = TestSupport.run(in.clone(), 1f);
			click(toggle);
		}
	}

	@Test
	void surroundRemovesTheRightChannel() {
		RightChannelRemoved surround = new RightChannelRemoved();
		click(effectButton(1));
		surround.await();
		// after the 10 ms fade the left channel plays on both sides
		for (int i = 2 * 441; i < surround.out.length; i += 2)
			assertArrayEquals(new short[] {surround.in[i], surround.in[i]}, new short[] {surround.out[i], surround.out[i + 1]});
	}

	/** In voice removal: a centred and a left-only tone with the toggle on, a centred one off. */
	static final class VoiceToggle extends DialogCloser {
		double centre, side, off;

		VoiceToggle() {
			super("Voice Removal");
		}

		@Override
		protected void act(Shell shell) {
			ToggleButton toggle = find(shell, ToggleButton.class).get(0);
			click(toggle);
			centre = rms(TestSupport.run(tone(440, 8000, 440, 8000), 1f), 0);
			side = rms(TestSupport.run(tone(440, 8000, 440, 0), 1f), 0);
			click(toggle);
			off = rms(TestSupport.run(tone(440, 8000, 440, 8000), 1f), 0);
		}
	}

	@Test
	void voiceToggleRemovesTheCentreAndKeepsTheSides() {
		VoiceToggle voice = new VoiceToggle();
		click(effectButton(0));
		voice.await();
		// RMS of a sine of amplitude 8000 is about 5657.
		double amp = 8000 / Math.sqrt(2);
		assertTrue(voice.centre < 0.02 * amp, "centre " + voice.centre);
		// A left-only tone keeps half of its level on the left.
		assertEquals(amp / 2, voice.side, 0.05 * amp);
		assertEquals(amp, voice.off, 0.01 * amp);
	}
}
