/*
 * Opens a modal dialog with an on/off toggle and a channel combo, and keeps the chosen state in
 * fields between openings. A change in either widget reaches setSurround through a
 * SurroundListener. setSurround stores the state, sends it to the native panning call and has the
 * controller refresh its views.
 */
package lorrevel.musictrans.effects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import lorrevel.core.swt.ImageAsset;
import lorrevel.core.swt.SwtUtils;
import lorrevel.core.swt.widgets.ComboBox;
import lorrevel.core.swt.widgets.ToggleButton;
import lorrevel.musictrans.MainController;
import lorrevel.musictrans.NativeInterface;
import lorrevel.musictrans.Theme;

/**
 * Modal dialog for the channel effect: on/off and which channel to remove (the other one plays on
 * both sides). Its state survives between openings.
 */
public final class SurroundDialog {

	/**
	 * The index of each entry is the channel number setSurround reads: 0 removes the left channel,
	 * 1 the right.
	 */
	private static final String[] CHANNEL_NAMES = new String[] {"Remove left channel", "Remove right channel"};

	private MainController player;
	private boolean surroundOn = false;
	private int channelIndex = 0;

	public SurroundDialog(MainController player) {
		this.player = player;
	}

	public final void open(Shell parent) {
		Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("Surround");
		shell.setLayout(new GridLayout(1, false));
		shell.setBackground(SwtUtils.parseColor("#383838"));
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		Composite content = new Composite(shell, SWT.NONE);
		SwtUtils.fillBoth(content);
		SwtUtils.setWidthHint(content, Theme.panelWidth);
		content.setLayout(new GridLayout(1, false));

		ToggleButton toggle = new ToggleButton(content, SWT.CHECK);
		toggle.setImage(ImageAsset.load("onoffbutton"));
		SwtUtils.setSizeHint(toggle, 55, 24);
		SwtUtils.setHorizontalAlignment(toggle, SWT.CENTER);
		toggle.setAlpha(240);

		ComboBox channelCombo = new ComboBox(content);
		SwtUtils.fillHorizontal(channelCombo);
		SwtUtils.setHeightHint(channelCombo, channelCombo.getPreferredHeight());
		channelCombo.setItems(CHANNEL_NAMES);
		// The combo and toggle start from the saved fields, so a reopened dialog shows the setting
		// in effect.
		channelCombo.select(channelIndex);

		toggle.setState(1, surroundOn);
		SurroundListener listener = new SurroundListener(this, toggle, channelCombo);
		toggle.addSelectionHandler(listener);
		channelCombo.addSelectionListener(listener);

		shell.pack();
		SwtUtils.centerOnParent(shell);
		shell.open();
		SwtUtils.runEventLoop(shell);
	}

	final void setSurround(boolean on, int channel) {
		surroundOn = on;
		channelIndex = channel;
		// The two flags are both false while off. With on and channel 0 they are (true, false);
		// NativeInterfaceTest shows that this plays the right input on both sides. Channel 1 gives
		// (false, true), and the left input then plays on both sides.
		NativeInterface.dspPanning(on && channel == 0, on && channel == 1, player.getFrequency());
		player.refreshViews();
	}

	public final boolean isSurroundOn() {
		return surroundOn;
	}
}
