/*
 * Handles the folder button by creating a fresh FileOpener for the panel's player and opening its
 * menu over the panel's shell.
 */
package lorrevel.musictrans.effects;

import org.eclipse.swt.widgets.Widget;

import lorrevel.core.ui.SelectionHandler;
import lorrevel.core.swt.SwtUtils;

final class OpenFileListener extends SelectionHandler {
	
	private TrackInfoPanel panel;

	OpenFileListener (TrackInfoPanel panel) {
		this.panel = panel;
	}
	

	public final void onSelected(Widget widget) {
		FileOpener opener = new FileOpener(panel.player);
		opener.openMenu(SwtUtils.getShell(panel.composite));
	}

}
