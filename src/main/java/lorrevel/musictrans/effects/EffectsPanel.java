/*
 * Row of three image buttons for voice removal, surround and the equalizer, with openVoiceRemoval,
 * openSurround and openEqualizer showing the matching dialog. The constructor creates one button
 * per icon, tags each with its index under "id", and shares one MenuActionListener among them. The
 * three dialogs are created once and reused. updateState enables the buttons and mirrors each
 * effect's on state only while the player has an audio file.
 */
package lorrevel.musictrans.effects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import lorrevel.core.ui.Styles;
import lorrevel.core.swt.SwtUtils;
import lorrevel.core.ui.widgets.ImageButton;
import lorrevel.musictrans.MainController;
import lorrevel.musictrans.Theme;

public final class EffectsPanel {

	private MainController player;
	/**
	 * Icon order fixes each index: 0 is voice removal, 1 surround and 2 equalizer, and updateState
	 * relies on this order.
	 */
	private String[] effectNames = new String[] {"ic_mic_white_36dp.png","ic_surround_sound_white_36dp.png","ic_equalizer_white_36dp.png"};
	private ImageButton[] buttons = new ImageButton[EffectType.all().length];
	VoiceRemovalDialog micControl;
	SurroundDialog surroundControl;
	Composite container;
	EqualizerDialog equalizerControl;

	public EffectsPanel(Composite parent, MainController player) {
		this.player = player;
		MenuActionListener al = new MenuActionListener(this, player);
		
		this.container = new Composite(parent, SWT.NONE);
		this.container .setLayout(new GridLayout(3,false));
		for (int i=0; i < effectNames.length; i++) {
			ImageButton b = new ImageButton(container);
			b.setImage(effectNames[i]);
			// The index stored here is what lets the shared listener tell the buttons apart.
			b.setData("id",i);
			b.addSelectionHandler(al);
			b.setStyle(Styles.get("button"));
			b.setPadding(8);
			
			SwtUtils.setSizeHint(b, Theme.largeTextSize, Theme.largeTextSize);			
			GridData gd = (GridData)b.getLayoutData();
			gd.horizontalAlignment = 64;
			
			buttons[i] = b;
		}
		micControl = new VoiceRemovalDialog(player);
		surroundControl = new SurroundDialog(player);
		equalizerControl = new EqualizerDialog(player);
	}
	
	public final Control getControl() {
		return container;
	}
	
	public final void updateState() {
		ImageButton micButton = buttons[0];
		ImageButton surroundButton = buttons[1];
		ImageButton equalizerButton = buttons[2];
		// Without a file, each button is cleared and disabled so no effect can be opened.
		if (	player.getAudioFile() == null) {
			micButton.setState(1,false);
			surroundButton.setState(1,false);
			equalizerButton.setState(1,false);
			micButton.setEnabled(false);
			surroundButton.setEnabled(false);
			equalizerButton.setEnabled(false);
		} else {
			micButton.setEnabled(true);
			surroundButton.setEnabled(true);
			equalizerButton.setEnabled(true);			
			micButton.setState(1,micControl.isVoiceRemovalOn());
			surroundButton.setState(1,surroundControl.isSurroundOn());
			equalizerButton.setState(1,equalizerControl.isEnabled());						
		}
	}

	void openVoiceRemoval() {
		// Each dialog opens over the shell that holds this panel.
		micControl.open(SwtUtils.getShell(container));
	}

	void openSurround() {
		surroundControl.open(SwtUtils.getShell(container));
	}

	void openEqualizer() {
		equalizerControl.open(SwtUtils.getShell(container));
	}
	
}
