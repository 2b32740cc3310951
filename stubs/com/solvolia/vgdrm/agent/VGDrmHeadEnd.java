// Stands in for the DRM head-end's activation check: the users' cmCredentials held by the back-end replacement's data.
package com.solvolia.vgdrm.agent;

import org.json.java.JSONArray;
import org.json.java.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class VGDrmHeadEnd {
	/** The back-end replacement's users data file. */
	static final String USERS_FILE = "stubs/backend/users.json";

	static boolean isValidCredentials(String username, String password) {
		if (username == null || username.isEmpty() || password == null) {
			return false;
		}
		try {
			String data = new String(Files.readAllBytes(new File(USERS_FILE).toPath()), StandardCharsets.UTF_8).trim();
			return holds(data.startsWith("[") ? new JSONArray(data) : new JSONObject(data), username, password);
		} catch (Exception e) {
			return false;
		}
	}

	/** Looks for a "cmCredentials" object with this username and password anywhere in the data. */
	private static boolean holds(Object node, String username, String password) {
		if (node instanceof JSONObject) {
			JSONObject object = (JSONObject) node;
			JSONObject credentials = object.optJSONObject("cmCredentials");
			if (credentials != null && username.equals(credentials.optString("username", null))
					&& password.equals(credentials.optString("password", null))) {
				return true;
			}
			for (String key : object.keySet()) {
				if (holds(object.get(key), username, password)) {
					return true;
				}
			}
		} else if (node instanceof JSONArray) {
			for (Object item : (JSONArray) node) {
				if (holds(item, username, password)) {
					return true;
				}
			}
		}
		return false;
	}
}
