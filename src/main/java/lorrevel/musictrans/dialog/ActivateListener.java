/*
 * Bridges the license dialog's activate button to LicenseDialog.activate, reading the email and
 * key fields at click time, so the values passed are whatever the user has typed by then.
 */
package lorrevel.musictrans.dialog;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import lorrevel.core.ui.SelectionHandler;

final class ActivateListener extends SelectionHandler {
	
	private LicenseDialog dialog;
	private Button button;
	private Text emailText;
	private Text keyText;
	
	ActivateListener(LicenseDialog dialog, Button button, Text emailText, Text keyText) {
		this.dialog= dialog;
		this.button= button;
		this.emailText = emailText;
		this.keyText = keyText;
	}
	
	public final void onSelected(Widget widget) {
		dialog.activate(button, emailText.getText(), keyText.getText());
	}

}
