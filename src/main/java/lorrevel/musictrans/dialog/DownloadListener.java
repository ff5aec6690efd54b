/*
 * Handles the update dialog's download button by opening the product web page in the system's
 * default program, leaving the dialog open.
 */
package lorrevel.musictrans.dialog;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Widget;

import lorrevel.core.ui.SelectionHandler;

final class DownloadListener extends SelectionHandler {
	
	private UpdateDialog dialog;
	
	DownloadListener(UpdateDialog dialog) {
		this.dialog = dialog;
	}
	
	public final void onSelected(Widget widget) {
		Program.launch("http://vendor.example");
	}

}
