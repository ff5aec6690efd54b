/*
 * Opens the file dialog over the recent-files menu and has that menu closed once a file is chosen.
 */
package lorrevel.musictrans.effects;

import org.eclipse.swt.widgets.Widget;

import lorrevel.core.ui.SelectionHandler;

final class OpenNewFileListener extends SelectionHandler {

	private FileOpener opener;

	OpenNewFileListener(FileOpener opener) {
		this.opener = opener;
	}
	
	public final void onSelected(Widget widget) {
		opener.openFileDialog(opener.menuShell, true);
	}

}
