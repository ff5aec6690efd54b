/*
 * Closes the update dialog's shell when its ignore button is pressed, ending that dialog with no
 * further action.
 */
package lorrevel.musictrans.dialog;

import org.eclipse.swt.widgets.Widget;

import lorrevel.core.ui.SelectionHandler;

final class IgnoreListener extends SelectionHandler {
	
	private UpdateDialog dialog;
	
	IgnoreListener(UpdateDialog dialog) {
		this.dialog = dialog;
	}
	
	public final void onSelected(Widget widget) {
		dialog.shell.close();
	}
}
