/*
 * Lets the user pick an mp3 either from a small menu of recent tracks or through the system file
 * dialog. openMenu goes straight to the file dialog when there is nothing to list or the license
 * is faulty. Otherwise it builds a modal menu with an open-new entry and one item for each recent
 * track after the first. Picking an item closes the menu through RecentFileListener, and choosing
 * a new file closes it through openFileDialog.
 */
package lorrevel.musictrans.effects;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import lorrevel.core.ui.Styles;
import lorrevel.core.swt.SwtUtils;
import lorrevel.core.ui.widgets.TextButton;
import lorrevel.musictrans.MainController;
import lorrevel.musictrans.audio.AudioFile;
import lorrevel.musictrans.dialog.widgets.RecentFileItem;

public final class FileOpener {
	
	MainController player;
	/**
	 * Set only when openMenu builds the menu; the listeners close the menu through this field.
	 */
	Shell menuShell;
	
	public FileOpener(MainController player) {
		this.player = player;
	}


	public final void openMenu(Shell parent) {
		List<AudioFile> recent = player.getRecentFiles();
		// Because the first recent entry is skipped, fewer than two leave nothing to offer; with
		// three recent files the menu lists two.
		if (recent.size()<2 || player.isLicenseFault() ) {
			openFileDialog(parent, false);
			return;
		}

		this.menuShell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		menuShell.setText("Open Audio (mp3) file");
		menuShell.setLayout(new GridLayout(1,false));
		
		menuShell.setBackground(SwtUtils.parseColor("#383838"));
		menuShell.setBackgroundMode(SWT.INHERIT_DEFAULT);

		TextButton openNew = new TextButton(menuShell);
		openNew.setText("Open new file...");
		openNew.setStyle(Styles.get("button"));
		openNew.addSelectionHandler(new OpenNewFileListener(this));
		
		GridLayout scrollLayout;
		
		
		Composite files = new Composite(menuShell, SWT.NONE);
		SwtUtils.applyGridData(files);
		scrollLayout = new GridLayout(1,false);
		files.setLayout(scrollLayout);
		scrollLayout.verticalSpacing = 0;
		scrollLayout.horizontalSpacing = 0;
		scrollLayout.marginWidth = 0;
		scrollLayout.marginHeight = 0;
		
		boolean first = true;
		int width = 0;
		for (AudioFile track : recent) {
			// the first entry of the recent list is not offered
			if (first) {
				first = false;
				continue;
			}
			RecentFileItem info =new RecentFileItem(files);
			info.setTrack(track);			
			SwtUtils.fillHorizontal(info);
			SwtUtils.setHeightHint(info, info.getPreferredHeight());			
			// Each pass overwrites width, so it ends as the preferred width of the last item
			// listed.
			width = info.getPreferredWidth();
			info.addSelectionHandler(new RecentFileListener(this, track));
		}
		SwtUtils.setWidthHint(files, width);
		
		files.pack();
		menuShell.pack();
		SwtUtils.centerOnParent(menuShell);
		menuShell.open();
		SwtUtils.runEventLoop(menuShell);
	}


	protected final void openFileDialog(Shell parent, boolean closeParent) {
	    FileDialog dlg = new FileDialog (parent, SWT.OPEN);
	    dlg.setFilterExtensions(new String[] { "*.mp3" });
	    String path = dlg.open ();
	    // A null path means the dialog was cancelled, so nothing is opened and the parent stays
	    // open.
	    if (path != null) {
	    	if (closeParent)
	    		parent.close();
	    	player.openFile(path);
	    }
	}
}
