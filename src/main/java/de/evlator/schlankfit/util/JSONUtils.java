package de.evlator.schlankfit.util;

import org.json.JSONObject;

/** Lenient readers for JSON values. */
public final class JSONUtils {

	private JSONUtils() {
	}

	/** The key's value as an int, from a number or a numeric string; def when absent or not numeric. */
	public static int getInt(JSONObject json, String key, int def) {
		Object v = json.opt(key);
		if (v instanceof Number)
			return ((Number) v).intValue();
		if (v instanceof String) {
			try {
				return (int) Double.parseDouble(((String) v).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	/** The key's value as text, or null when the key is absent or null. */
	public static String optString(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}
}
