/*
 * Header strip showing cover art and a title line, with a key button for license problems and a
 * folder button for opening files. updateInfo builds the title from the license state, the current
 * track and an optional decoding file name. It then hands the title and cover to a LabelUpdater
 * queued on the display thread. updateState enables the folder button once the license is checked
 * and shows the key button only on a license fault.
 */
package lorrevel.musictrans.effects;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import lorrevel.core.ui.Styles;
import lorrevel.core.swt.SwtUtils;
import lorrevel.core.ui.widgets.ImageButton;
import lorrevel.core.ui.widgets.ImageCanvas;
import lorrevel.musictrans.MainController;
import lorrevel.musictrans.Theme;
import lorrevel.musictrans.audio.AudioFile;
import lorrevel.musictrans.dialog.LicenseDialog;

public final class TrackInfoPanel {
	

	MainController player;
	ImageCanvas coverArt;
	Label infoLabel;
	private ImageButton keyButton;
	private ImageButton folderButton;
	Composite composite;
	
	public TrackInfoPanel(Composite parent, final MainController player) {
		this.player = player;
		
		composite = new Composite(parent, SWT.NONE);
		composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		// Four columns: cover, title, key button and folder button, with the rule below spanning
		// all four.
		composite.setLayout(new GridLayout(4,false));
		
		coverArt = new ImageCanvas(composite, SWT.NONE);
		coverArt.setBackgroundMode(SWT.INHERIT_DEFAULT);
		SwtUtils.setSizeHint(coverArt, 50, 50);
		
		infoLabel = new Label(composite, SWT.NONE);
		
		SwtUtils.fillHorizontal(infoLabel);

		infoLabel.setForeground(SwtUtils.parseColor("#F0F0F0"));
		infoLabel.setFont(SwtUtils.createFont(Theme.fontName, Theme.headingSize, SWT.NORMAL));

		keyButton = new ImageButton(composite);
		keyButton.setImage("ic_vpn_key_white_36dp.png");
		keyButton.setStyle(Styles.get("button"));
		SwtUtils.setSizeHint(keyButton, Theme.buttonSize, Theme.buttonSize);
		keyButton.setPadding(Theme.padding);
		// Hidden until updateState finds a license fault.
		keyButton.setVisible(false);
		keyButton.addSelectionHandler(new LicenseClickListener(this));
		
		folderButton = new ImageButton(composite);
		folderButton.setImage("ic_folder_white_36dp.png");
		folderButton.setStyle(Styles.get("button"));
		SwtUtils.setSizeHint(folderButton, Theme.buttonSize, Theme.buttonSize);
		folderButton.setPadding(Theme.padding);
		folderButton.addSelectionHandler(new OpenFileListener(this));
		
		Composite rule = new Composite(composite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 2;
		gd.horizontalSpan = 4;
		rule.setLayoutData(gd);
		rule.setBackground(SwtUtils.parseColor("#F0A86A84"));
		
		updateInfo(null);
	}
	


	protected final void checkLicense() {
		LicenseDialog license = new LicenseDialog(SwtUtils.getShell(composite));
		if (license.activated) {
			// Only a successful activation triggers the player's follow-up; closing the dialog any
			// other way changes nothing.
			player.showLicenseDialog(true);
		}
	}

	public final void updateInfo(String progress) {
		
		String title;
		String artist;
		String name;
		if (player.isLicenseFault()) {
			name = "MusicTrans DEMO";
		} else
			name = "MusicTrans";
		Image cover = null;
		AudioFile track= player.getAudioFile();
		
		if (track == null) {
			if (progress == null) {
				title = name;
			}
			else {
				// For example, decoding song.mp3 with no track loaded gives the app name followed
				// by " - Decoding song.mp3".
				title = "{appname} - Decoding {filename}".replace("{appname}", name).replace("{filename}", progress);
			}
		} else {
			cover = track.getCover();
			boolean hasArtist = false;
			// An artist made only of spaces counts as missing, so the "by" part is dropped.
			if (track.getArtist() != null && track.getArtist().trim().length()>0)
				hasArtist = true;
			String info =(hasArtist? "{appname} - {title} by {artist}":"{appname} - {title}");
			title = info.replace("{appname}",name).replace("{title}",track.getTitle());
			artist = hasArtist?track.getArtist():"";
			title = title.replace("{artist}",artist);
		}
		// asyncExec queues the update on the display's thread, so updateInfo returns before the
		// label changes.
		infoLabel.getDisplay().asyncExec(
				new LabelUpdater(this, title, cover)); 
	}

	public final Control getControl() {
		return composite;
	}

	public final void updateState() {
		// The title is rebuilt only while the folder button is still disabled, before its enabled
		// state is refreshed below.
		if (! folderButton.isEnabled())
			updateInfo(null);
		folderButton.setEnabled(player.isLicenseChecked());
		keyButton.setVisible(player.isLicenseFault());
	}

	// without a cover of its own the track shows the application icon
	void updateCover(Image image) {
		if (image == null) {
			try {
				Image defaultCover = SwtUtils.loadImage(Display.getCurrent(), "res/images/musictrans_64.png");
				coverArt.setImage(defaultCover);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
		// Scaling to 50 by 50 matches the size hint given to coverArt.
		Image scaled = SwtUtils.scaleImage(image, 50, 50);
		coverArt.setImage(scaled);
	}
}
