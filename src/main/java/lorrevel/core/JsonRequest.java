package lorrevel.core;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * HTTP GET of a JSON reply; subclasses turn the parsed object into their result through
 * parseResponse. Failures are rethrown unchecked.
 */
public class JsonRequest {

	public Object fetch(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
			// A 4xx or 5xx status makes getInputStream throw, so error bodies are never parsed.
			try (InputStream in = connection.getInputStream()) {
				// Always decoded as UTF-8; a body that is not an object throws JSONException
				// unwrapped.
				return parseResponse(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			throw FileUtils.sneakyThrow(e);
		}
	}

	/** Hook: the result of fetch; the parsed object itself unless overridden. */
	public Object parseResponse(JSONObject json) {
		return json;
	}
}
