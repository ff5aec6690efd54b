package lorrevel.musictrans.effects;

import lorrevel.core.swt.widgets.ComboBox;
import lorrevel.core.swt.widgets.Slider;
import lorrevel.core.swt.widgets.SliderListener;

/**
 * Equalizer band sliders: a move by the user switches the preset to "Custom"; every move sets
 * that band's gain and readout.
 */
final class BandSliderListener implements SliderListener {

	private EqualizerDialog dialog;
	private ComboBox presetCombo;
	private Slider[] bandSliders;

	BandSliderListener(EqualizerDialog dialog, ComboBox presetCombo, Slider[] bandSliders) {
		this.dialog = dialog;
		this.presetCombo = presetCombo;
		this.bandSliders = bandSliders;
	}

	public final void onValueChanged(Slider slider, int value, boolean byUser) {
		if (byUser) {
			// Index 0 is "Custom"; moves made by code, with byUser false, leave the preset
			// selection as it is.
			presetCombo.select(0);
			// kept for the next opening, which selects the remembered preset
			dialog.presetIndex = 0;
		}
		// Only the band whose slider moved is applied; a slider that is not in the array changes
		// no gain.
		for (int band = 0; band < bandSliders.length; band++) {
			if (bandSliders[band] == slider)
				EqualizerDialog.applyBandGain(dialog, band, value);
		}
	}
}
