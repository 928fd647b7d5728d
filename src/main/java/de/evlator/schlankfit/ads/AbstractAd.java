/*
 * Base for ad wrappers: builds an extras map holding the app version (when known) and the Play
 * services SDK version, and stores an advertising ID together with its MD5 hash.
 */
package de.evlator.schlankfit.ads;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesUtil;

import de.evlator.schlankfit.Application;
import de.evlator.schlankfit.util.Helper;

import java.util.HashMap;

abstract class AbstractAd {

	protected HashMap<String, String> extras = new HashMap<String, String>();

	protected String aAdvertisingId;
	protected String aAdvertisingIdMD5;

	
	AbstractAd(Context ctx) {

		// appVersion
		String version = Application.getAppVersion(ctx);
		if (version != null) {
			extras.put("vapp", version);
		}

		// sdkVersion
		extras.put("vsdk", String.valueOf(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE));
	}

	
	void setAdvertisingId(String advertisingId) {
		// The hash is recomputed only when the ID changes; a null ID clears the hash as well.
		if (!Helper.equals(aAdvertisingId, advertisingId)) {
			aAdvertisingId = advertisingId;
			if (advertisingId != null) {
				aAdvertisingIdMD5 = Helper.md5str(advertisingId);
			}
			else {
				aAdvertisingIdMD5 = null;
			}
		}
	}
}
