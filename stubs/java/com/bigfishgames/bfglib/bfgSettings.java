// Stand-in for the Big Fish SDK's bfgSettings (the SDK is not served by any registry): the values
// of the settings file that the app ships in its assets.
package com.bigfishgames.bfglib;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class bfgSettings {
	private static final String SETTINGS_FILE = "bfg_first_launch_settings.json";

	public static Object get(String key) {
		try (InputStream input = bfgManager.getParentViewController().getAssets().open(SETTINGS_FILE)) {
			return new JSONObject(new String(input.readAllBytes(), StandardCharsets.UTF_8)).opt(key);
		}
		catch (IOException | JSONException e) {
			throw new IllegalStateException("Cannot read " + SETTINGS_FILE, e);
		}
	}
}
