/*
 * Turns the update-check JSON reply into the text shown by UpdateDialog, or null when the reply's
 * update flag is false or missing.
 */
package lorrevel.musictrans.dialog;

import org.json.JSONObject;

import lorrevel.core.JsonRequest;
import lorrevel.musictrans.LicenseStrings;

final class UpdateMessageParser extends JsonRequest {
	
	UpdateMessageParser(MainWindow owner) {
		super();
	}

	public final Object parseResponse(JSONObject json) {
		if (json.optBoolean("update", false)) {
			return LicenseStrings.updateMessage.replace("{current}", "7").replace("{new}", json.getString("version"));
		}
		return null;
	}

}
