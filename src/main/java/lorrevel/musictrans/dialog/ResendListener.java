/*
 * Connects the resend button to LicenseDialog.resendEmail. It passes the email field's current
 * text, and the button itself so that it can be disabled during the request.
 */
package lorrevel.musictrans.dialog;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import lorrevel.core.ui.SelectionHandler;

final class ResendListener extends SelectionHandler {
	
	private LicenseDialog dialog;
	private Button button;
	private Text emailText;
	
	ResendListener(LicenseDialog dialog, Button button, Text emailText) {
		this.dialog= dialog;
		this.button= button;
		this.emailText = emailText;
	}
	
	public final void onSelected(Widget widget) {
		dialog.resendEmail(button, emailText.getText());
	}

}
