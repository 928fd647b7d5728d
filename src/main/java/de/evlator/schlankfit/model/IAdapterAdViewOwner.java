/*
 * Declares one method, clearAds, taking no arguments and returning nothing.
 */
package de.evlator.schlankfit.model;

public interface IAdapterAdViewOwner {
	void clearAds();
}
