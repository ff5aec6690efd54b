package lorrevel.musictrans.dialog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import lorrevel.core.JsonRequest;
import lorrevel.core.Preferences;
import lorrevel.core.swt.AsyncTask;
import lorrevel.musictrans.Logger;
import lorrevel.musictrans.license.LicenseInfo;

/**
 * Checks the saved e-mail and key code with the vendor's validation service; only a valid reply
 * makes a LicenseInfo, anything else (no key, a refusal, a failure) is a license fault.
 */
final class LicenseTask extends AsyncTask {
	private static final String LOG_TAG = LicenseTask.class.getSimpleName();
	private static final String VALIDATE_URL = "http://api.vendor.example/services/validate.php?email={email}&keycode={keycode}";

	private MainWindow window;
	private boolean checkAfterClosing;

	LicenseTask(MainWindow window, boolean checkAfterClosing) {
		this.window = window;
		this.checkAfterClosing = checkAfterClosing;
	}

	/**
	 * Returns the LicenseInfo of a valid reply, or the reason of the fault as a String.
	 */
	@Override
	public final Object doInBackground() {
		JSONObject prefs = new Preferences("musictrans").getData();
		String email = prefs.optString("userid");
		String keycode = prefs.optString("keycode");
		// Only when both fields are blank is the service skipped; a blank e-mail with a key code
		// is still sent.
		if (email.trim().length() == 0 && keycode.trim().length() == 0)
			return "No key code has been entered";

		// Both values are form-encoded as UTF-8, so an '@', '+', '&' or space in them cannot break
		// the query string.
		String url = VALIDATE_URL.replace("{email}", URLEncoder.encode(email, StandardCharsets.UTF_8))
				.replace("{keycode}", URLEncoder.encode(keycode, StandardCharsets.UTF_8));
		JSONObject reply = (JSONObject) new JsonRequest().fetch(url);
		// A reply without "valid" counts as a refusal; optString gives "" when "reason" is
		// missing, so the fault text can be empty.
		if (!reply.optBoolean("valid", false))
			return reply.optString("reason");
		// a reply without groupId or hash, or a key code that is no number, throws: a fault
		return new LicenseInfo(reply.getString("groupId"), Long.parseLong(keycode.trim()), reply.getString("hash"));
	}

	@Override
	public final void onPostExecute(Object result) {
		if (result instanceof LicenseInfo)
			window.onLicenseValid((LicenseInfo) result, checkAfterClosing);
		else
			window.onLicenseFault((String) result, checkAfterClosing);
	}

	@Override
	public final void onError(Exception e) {
		Logger.log(LOG_TAG, "license check failed: " + e);
		// Exceptions from doInBackground arrive here; toString stands in for a null message, so
		// the window always gets some text.
		window.onLicenseFault(e.getMessage() != null ? e.getMessage() : e.toString(), checkAfterClosing);
	}
}
