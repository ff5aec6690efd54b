package lorrevel.core;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * One JSON object kept in ~/.&lt;name&gt;/&lt;name&gt;.json; a missing or unreadable file reads as empty.
 */
public final class Preferences {
	private File file;
	private JSONObject data;

	public Preferences(String name) {
		// For name "app" this is ~/.app/app.json.
		file = new File(new File(System.getProperty("user.home"), "." + name), name + ".json");
		try {
			data = new JSONObject(FileUtils.readText(file, "UTF-8"));
		} catch (Exception e) {
			data = new JSONObject();
		}
	}

	/** The live object; changes are written by save. */
	public JSONObject getData() {
		return data;
	}

	public void save() {
		file.getParentFile().mkdirs();
		FileUtils.writeBytes(file, data.toString(2).getBytes(StandardCharsets.UTF_8));
	}
}
