/*
 * Forwards every slider value to TrackListPanel.setVolume, whether the user or code moved it; the
 * byUser flag is ignored.
 */
package lorrevel.musictrans.effects;

import lorrevel.core.swt.widgets.Slider;
import lorrevel.core.swt.widgets.SliderListener;

/**
 * Passes volume slider moves (0..100) to the TrackListPanel.
 */
final class VolumeSliderListener implements SliderListener {

	private TrackListPanel panel;

	VolumeSliderListener(TrackListPanel panel) {
		this.panel = panel;
	}

	public final void onValueChanged(Slider slider, int value, boolean byUser) {
		panel.setVolume(value);
	}
}
