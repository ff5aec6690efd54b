package lorrevel.musictrans.effects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

import lorrevel.core.swt.SwtUtils;
import lorrevel.core.swt.widgets.Slider;
import lorrevel.core.ui.widgets.TextButton;
import lorrevel.musictrans.MainController;

/**
 * Transport row: Play (pauses and resumes a running playback), Stop, and the volume slider.
 */
public final class TrackListPanel {

	private static final String[] VOLUME_LABELS = new String[] {"0%", "50%", "100%"};
	private static final float[] VOLUME_LEVELS = new float[] {0, 0.5f, 1};

	private MainController player;
	private Composite composite;
	private TextButton playButton;
	private TextButton stopButton;
	private Slider volumeSlider;
	/**
	 * Kept here because every newly loaded file gets a new engine at full volume.
	 */
	private int volume = 100;

	public TrackListPanel(Composite parent, MainController player) {
		this.player = player;
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));

		PlayerButtonListener listener = new PlayerButtonListener(this);
		playButton = ControlsPanel.addButton(composite, "Play", listener);
		stopButton = ControlsPanel.addButton(composite, "Stop", listener);

		volumeSlider = new Slider(composite, SWT.HORIZONTAL);
		volumeSlider.setScale(VOLUME_LABELS, VOLUME_LEVELS);
		// The slider starts at the remembered volume, which is 100 on first use.
		volumeSlider.setInitialValue(volume);
		SwtUtils.setSizeHint(volumeSlider, 120, volumeSlider.getPreferredHeight());
		volumeSlider.addSliderListener(new VolumeSliderListener(this));
	}

	final void onButton(Widget widget) {
		if (widget == playButton)
			player.startPlayback();
		else
			player.stopPlayback();
	}

	final void setVolume(int value) {
		volume = value;
		// The volume is stored and sent together, so the current engine changes now and refresh
		// hands it to the next file's engine.
		player.setVolume(value);
	}

	/**
	 * Enables the row while a file is loaded and gives the file's engine the chosen volume.
	 */
	public final void refresh() {
		boolean loaded = player.getAudioFile() != null;
		playButton.setEnabled(loaded);
		stopButton.setEnabled(loaded);
		volumeSlider.setEnabled(loaded);
		// The volume is sent only while a file is loaded.
		if (loaded)
			player.setVolume(volume);
	}
}
