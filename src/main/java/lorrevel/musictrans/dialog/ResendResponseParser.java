package lorrevel.musictrans.dialog;

import org.json.JSONObject;

import lorrevel.core.JsonRequest;

/**
 * Turns the key re-send reply into its "result" ("success", "unknown", ...); ResendTask picks the
 * message from it.
 */
final class ResendResponseParser extends JsonRequest {

	ResendResponseParser(LicenseDialog owner) {
		super();
	}

	@Override
	public final Object parseResponse(JSONObject json) {
		// org.json gives "" for a missing "result", never null.
		return json.optString("result");
	}
}
