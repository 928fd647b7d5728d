package de.evlator.schlankfit.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a release header making it easier to determine if the local release is up to date.
 */
public final class Header {

	private static final String JSON_PROP_HEADER = "header";

	/** The last update. */
	public long lastUpdate = -1L;

	/** The image server URL. */
	public String imageServer;
	
	/**
	 * Parses a JSON object for release data.
	 */
	public Header(final JSONObject json) throws JSONException {
		// Both header and its lastUpdate are required; a missing one throws JSONException.
		// imageServer is optional.
		final JSONObject header = json.getJSONObject(JSON_PROP_HEADER);
		lastUpdate = header.getLong("lastUpdate");
		imageServer = header.optString("imageServer");
	}

	/**
	 * Returns whether this header is older than one provided for comparison.
	 * 
	 * @param header The header to compare.
	 * @return Whether this header is older.
	 */
	public boolean isOlder(final Header header) {
		// The comparison is strict: equal timestamps do not count as older.
		return lastUpdate < header.lastUpdate;
	}
	
}
