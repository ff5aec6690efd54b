/*
 * Builds a row of three loop buttons and keeps the waveform panel's loop markers and the audio
 * engine's loop points in step. Button presses arrive through one LoopButtonListener and end in
 * onButton; handle drags on the waveform arrive as LoopListener calls. Each path sets the panel
 * first, then the engine, so the drawn selection and the looped range agree. refresh enables the
 * buttons only while the controller holds an audio file.
 */
package lorrevel.musictrans.effects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

import lorrevel.core.swt.SwtUtils;
import lorrevel.core.ui.SelectionHandler;
import lorrevel.core.ui.Styles;
import lorrevel.core.ui.widgets.TextButton;
import lorrevel.musictrans.MainController;
import lorrevel.musictrans.Theme;
import lorrevel.musictrans.audio.AudioEngine;
import lorrevel.musictrans.waveform.LoopListener;

/**
 * Loop buttons: start and end markers at the playing position, and loop off. Dragged loop handles
 * on the waveform move the selection and the engine's markers as the buttons do.
 */
public final class ControlsPanel implements LoopListener {

	private MainController player;
	private PlaybackPanel panel;
	private Composite composite;
	private TextButton startButton;
	private TextButton endButton;
	private TextButton offButton;

	public ControlsPanel(Composite parent, MainController player, PlaybackPanel panel) {
		this.player = player;
		this.panel = panel;
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));

		// One listener serves all three buttons; onButton tells them apart by comparing the widget
		// with the stored button fields.
		LoopButtonListener listener = new LoopButtonListener(this);
		startButton = addButton(composite, "Loop start", listener);
		endButton = addButton(composite, "Loop end", listener);
		offButton = addButton(composite, "Loop off", listener);

		// Registering here routes waveform handle drags to onStartChanged and onEndChanged.
		panel.addLoopListener(this);
	}

	/** A text button in the style of the window's buttons; shared with TrackListPanel. */
	static TextButton addButton(Composite parent, String text, SelectionHandler handler) {
		TextButton button = new TextButton(parent);
		button.setText(text);
		button.setStyle(Styles.get("button"));
		button.setTextColor(SwtUtils.parseColor("#F0F0F0"));
		button.setFont(SwtUtils.createFont(Theme.fontName, Theme.bodySize, SWT.NORMAL));
		SwtUtils.setSizeHint(button, 90, Theme.buttonSize);
		button.addSelectionHandler(handler);
		return button;
	}

	final void onButton(Widget widget) {
		AudioEngine engine = player.getTimer();
		// Loop off needs no position, so it clears the selection and the engine's loop and returns
		// before the position is read.
		if (widget == offButton) {
			panel.refreshWaveform();
			engine.clearLoop();
			return;
		}
		// Any widget other than Loop off and Loop start counts as Loop end. Pressing Loop end
		// while playing at 4096 sets the end there, so the engine's next read starts over.
		int position = engine.getPosition();
		if (widget == startButton) {
			panel.setStartOffset(position);
			engine.setLoopStart(position);
		} else {
			panel.setEndOffset(position);
			engine.setLoopEnd(position);
		}
	}

	@Override
	public final void onStartChanged(int position) {
		panel.setStartOffset(position);
		player.getTimer().setLoopStart(position);
	}

	@Override
	public final void onEndChanged(int position) {
		panel.setEndOffset(position);
		player.getTimer().setLoopEnd(position);
	}

	public final void refresh() {
		// The three buttons are enabled together, only while an audio file is loaded.
		boolean loaded = player.getAudioFile() != null;
		startButton.setEnabled(loaded);
		endButton.setEnabled(loaded);
		offButton.setEnabled(loaded);
	}

	public final Control getControl() {
		return composite;
	}
}
