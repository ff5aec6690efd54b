package lorrevel.musictrans.effects;

import lorrevel.core.ui.widgets.LabeledSlider;
import lorrevel.core.ui.widgets.LabeledSliderListener;

/**
 * Forwards every slider change, user or programmatic, to the panel.
 */
final class TempoSliderListener implements LabeledSliderListener {
	
	private TempoPanel panel;

	TempoSliderListener(TempoPanel panel) {
		this.panel = panel;
	}
	

	public final void onSliderChanged(LabeledSlider From, int value, boolean fromUser) {
		panel.setTempo(value);
	}

}
