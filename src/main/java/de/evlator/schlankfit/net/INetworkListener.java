/*
 * Callbacks for the network going down and coming up.
 */
package de.evlator.schlankfit.net;

public interface INetworkListener {
	void onNetworkDown();
	void onNetworkUp();
}
