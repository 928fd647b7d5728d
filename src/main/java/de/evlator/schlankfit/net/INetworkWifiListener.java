/*
 * Callbacks for the Wi-Fi network going down and coming up.
 */
package de.evlator.schlankfit.net;

public interface INetworkWifiListener {
	void onNetworkWifiDown();
	void onNetworkWifiUp();
}
