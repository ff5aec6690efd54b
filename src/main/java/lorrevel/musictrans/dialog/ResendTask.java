/*
 * Background request that asks the service to resend a license key and reports the outcome.
 * doInBackground returns what the given JsonRequest fetches from the URL. onPostExecute turns that
 * reply string into a message, shows it, and then re-enables the button that resendEmail disabled.
 */
package lorrevel.musictrans.dialog;

import org.eclipse.swt.widgets.Button;

import lorrevel.core.JsonRequest;
import lorrevel.core.swt.AsyncTask;
import lorrevel.core.swt.SwtUtils;
import lorrevel.musictrans.LicenseStrings;

final class ResendTask extends AsyncTask {

	private JsonRequest request;
	private String url;
	private String email;
	private Button button;
	
	ResendTask(LicenseDialog dialog, JsonRequest request, String url, String email, Button button) {
		this.request = request;
		this.url = url;
		this.email = email;
		this.button = button;
	}
	
	@Override
	public final void onPostExecute(Object object) {
		String result = (String)object;
		String message = LicenseStrings.resendErrorMessage;
		// Any reply other than "success" or "unknown" keeps the generic error text.
		if (result.equals("success"))
			 message = LicenseStrings.resendSuccessMessage.replace("{email}", email);
		else
		if (result.equals("unknown"))
			message = LicenseStrings.emailNotFoundMessage.replace("{email}", email);
		SwtUtils.showMessage(SwtUtils.getShell(button), LicenseStrings.resendTitle, message);
		button.setEnabled(true);
	}

	@Override
	public final Object doInBackground() {
		return request.fetch(url);
	}

}
