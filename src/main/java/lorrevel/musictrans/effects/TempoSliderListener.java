/*
 * Forwards every slider value change to TempoPanel.setTempo, whether or not it came from the user.
 */
package lorrevel.musictrans.effects;

import lorrevel.core.swt.widgets.Slider;
import lorrevel.core.swt.widgets.SliderListener;

final class TempoSliderListener implements SliderListener {
	
	private TempoPanel panel;

	TempoSliderListener(TempoPanel panel) {
		this.panel = panel;
	}
	

	public final void onValueChanged(Slider slider, int value, boolean fromUser) {
		panel.setTempo(value);
	}

}
