/*
 * Receives the result of a network task, or notice that the network is down.
 */
package de.evlator.schlankfit.net;

import android.content.Context;

public interface NetworkCallback<T> {
	void onResult(T result, boolean success);
	void onNetworkDown(Context ctx);
}
