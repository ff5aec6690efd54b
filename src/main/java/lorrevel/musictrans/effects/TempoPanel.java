/*
 * Tempo control made of a caption, a slider and a percentage label. Slider moves reach setTempo
 * through TempoSliderListener, which shows the percentage and passes the raw slider value to the
 * player. updateState enables both controls only while an audio file is loaded.
 */
package lorrevel.musictrans.effects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import lorrevel.core.swt.SwtUtils;
import lorrevel.core.swt.widgets.Slider;
import lorrevel.core.ui.widgets.TextButton;
import lorrevel.musictrans.MainController;
import lorrevel.musictrans.Theme;

public final class TempoPanel  {
	
	private Slider slider;
	private MainController player;
	/**
	 * labels and values pair by index, five of each; 0.75 pairs with "100%", the same point as the
	 * initial value 75 out of a maximum of 100.
	 */
	private String[] labels = new String[] { "25%", "50%", "75%", "100%","125%"};
	private float[] values = new float[] { 0,0.25f,0.5f,0.75f, 1 };

	private TextButton valueLabel = null;

	private Composite composite;

	public TempoPanel(Composite parent, MainController player) {
		this.player = player;
		this.composite = new Composite(parent, SWT.NONE);
		this.composite .setLayout(new GridLayout(3, false));
		
		Label tempo = new Label(composite, SWT.NONE);
		tempo.setText("Tempo");
		tempo.setForeground(SwtUtils.parseColor("#C0C0C0"));
		tempo.setFont(SwtUtils.createFont(Theme.fontName, Theme.bodySize, SWT.NORMAL));

		
		slider = new Slider(composite, SWT.HORIZONTAL);
		SwtUtils.fillHorizontal(slider);
		slider.setScale(labels, values);
		SwtUtils.setHeightHint(slider, slider.getPreferredHeight());
		
		valueLabel = new TextButton(composite);
		// Matches the initial slider value 75, which setTempo would also show as 100%.
		valueLabel.setText("100%");
		valueLabel.setTextColor(SwtUtils.parseColor("#C0C0C0"));
		valueLabel.setFont(SwtUtils.createFont(Theme.fontName, Theme.bodySize, SWT.NORMAL));
		
				
		slider.setMaximum(100);
		slider.setInitialValue(75);
		slider.addSliderListener(new TempoSliderListener(this));
		valueLabel.addSelectionHandler(new TempoClickListener(this));
	}

	protected final void setTempo(int value) {
		// slider positions 0..100 are shown as 25%..125%
		valueLabel.setText((value+25)+"%");
		// The player receives the slider value, not the shown percentage: when 100% is displayed,
		// 75 is what is passed.
		player.setTempo(value);
	}

	public final Control getControl() {
		return composite;
	}

	public final void updateState() {
		boolean enabled = player.getAudioFile() != null;
		
		valueLabel.setEnabled(enabled);	
		slider.setEnabled(enabled);
	}
}
