/*
 * Answers whether any usable network, or Wi-Fi in particular, is connected by asking the
 * ConnectivityManager about the active network, and keeps each answer in static flags. While at
 * least one listener is registered, this receiver class is enabled through the PackageManager, and
 * onReceive updates the same flags from Wi-Fi or connectivity broadcasts. It notifies the up or
 * down listeners only when a flag changes. While tracking, the one-argument queries return the
 * cached answer; otherwise they query anew. Every static method and onReceive lock the class
 * object, so flags and lists are shared under one lock.
 */
package de.evlator.schlankfit.net;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import de.evlator.schlankfit.util.Log;

import java.util.LinkedList;

public class NetworkStatusTracker extends BroadcastReceiver
{
	/**
	 * True only between startTracking and stopTracking; the one-argument queries use it to decide
	 * whether the cache can be trusted.
	 */
	private static boolean isTracking = false;

	/**
	 * Marks hasNetwork as holding a measured answer; startTracking clears it so the first query
	 * after tracking starts measures again.
	 */
	private static boolean isNetworkTested = false;
	private static boolean hasNetwork = false;

	private static boolean isNetworkWifiTested = false;
	private static boolean hasNetworkWifi = false;

	private static LinkedList<INetworkListener> listenersNetwork = new LinkedList<INetworkListener>();
	private static LinkedList<INetworkWifiListener> listenersNetworkWifi = new LinkedList<INetworkWifiListener>();

	public synchronized static boolean isNetworkDown(Context context)
	{
		return !isNetworkUp(context);
	}

	public synchronized static boolean isNetworkDown(Context context, boolean nocache)
	{
		return !isNetworkUp(context, nocache);
	}

	public synchronized static boolean isNetworkUp(Context context)
	{
		// Without tracking no broadcast keeps the cache current, so nocache is true and every call
		// queries the system; while tracking, a tested answer is reused.
		return isNetworkUp(context, !isTracking);
	}

	public synchronized static boolean isNetworkUp(Context context, boolean nocache)
	{
		if (!isNetworkTested || nocache)
		{
			// This local shadows the static field until it is copied into it below.
			boolean hasNetwork = false;

			// check if internet is available
			final ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connectivity != null)
			{
				final NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected())
				{
					final int type = info.getType();
					// Only these types count as usable; Bluetooth and Ethernet count from API
					// level 13 (HONEYCOMB_MR2) on, and any other type leaves the result false.
					if (type == ConnectivityManager.TYPE_WIFI
							|| type == ConnectivityManager.TYPE_MOBILE
							|| type == ConnectivityManager.TYPE_WIMAX)
					{
						// we can send wifi, mobile or wimax data
						hasNetwork = true;
					}
					else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2
							&& (type == ConnectivityManager.TYPE_BLUETOOTH || type == ConnectivityManager.TYPE_ETHERNET))
					{
						// we can send bluetooth or ethernet data
						hasNetwork = true;
					}
				}
			}

			NetworkStatusTracker.hasNetwork = hasNetwork;
			isNetworkTested = true;
		}

		// The local is out of scope here, so this is the static field: the fresh answer or, when
		// cached, the stored one.
		return hasNetwork;
	}

	public synchronized static boolean isNetworkWifiUp(Context context)
	{
		return isNetworkWifiUp(context, !isTracking);
	}

	public synchronized static boolean isNetworkWifiUp(Context context, boolean nocache)
	{
		if (!isNetworkWifiTested || nocache)
		{
			boolean hasNetworkWifi = false;

			// check if internet is available
			final ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connectivity != null)
			{
				final NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected())
				{
					final int type = info.getType();
					if (type == ConnectivityManager.TYPE_WIFI)
					{
						// we can send wifi data
						hasNetworkWifi = true;
					}
				}
			}

			NetworkStatusTracker.hasNetworkWifi = hasNetworkWifi;
			isNetworkWifiTested = true;
		}

		return hasNetworkWifi;
	}

	public synchronized static boolean isNetworkUpWithoutWifi(Context context)
	{
		return isNetworkUpWithoutWifi(context, !isTracking);
	}

	public synchronized static boolean isNetworkUpWithoutWifi(Context context, boolean nocache)
	{
		// For example, with mobile data active this is true && !false = true; with Wi-Fi active it
		// is false. Both calls refresh their caches when nocache is true.
		return isNetworkUp(context, nocache) && !isNetworkWifiUp(context, nocache);
	}

	public synchronized static void addListener(Context context, INetworkListener listener)
	{
		// The first listener of this kind turns tracking on; startTracking does nothing if
		// tracking is already on.
		if (listenersNetwork.isEmpty())
		{
			startTracking(context);
		}

		listenersNetwork.add(listener);
	}

	public synchronized static void removeListener(Context context, INetworkListener listener)
	{
		listenersNetwork.remove(listener);

		// Tracking stops only when both lists are empty, so remaining Wi-Fi listeners keep the
		// receiver enabled.
		if (listenersNetwork.isEmpty() && listenersNetworkWifi.isEmpty())
		{
			stopTracking(context);
		}
	}

	private synchronized static void fireNetworkUp()
	{
		if (!listenersNetwork.isEmpty())
		{
			// Callbacks run over an array copy, so a listener that adds or removes listeners
			// during its callback does not disturb the loop.
			final INetworkListener listeners[] = listenersNetwork
					.toArray(new INetworkListener[listenersNetwork.size()]);
			Log.d(NetworkStatusTracker.class.getSimpleName(), ".fireNetworkUp() [" + listeners.length
					+ " listeners]");

			for (final INetworkListener listener : listeners)
			{
				listener.onNetworkUp();
			}
		}
	}

	private synchronized static void fireNetworkDown()
	{
		if (!listenersNetwork.isEmpty())
		{
			final INetworkListener listeners[] = listenersNetwork
					.toArray(new INetworkListener[listenersNetwork.size()]);
			Log.d(NetworkStatusTracker.class.getSimpleName(), ".fireNetworkDown() [" + listeners.length
					+ " listeners]");

			for (final INetworkListener listener : listeners)
			{
				listener.onNetworkDown();
			}
		}
	}

	public synchronized static void addListener(Context context, INetworkWifiListener listener)
	{
		if (listenersNetworkWifi.isEmpty())
		{
			startTracking(context);
		}

		listenersNetworkWifi.add(listener);
	}

	public synchronized static void removeListener(Context context, INetworkWifiListener listener)
	{
		listenersNetworkWifi.remove(listener);

		if (listenersNetworkWifi.isEmpty() && listenersNetwork.isEmpty())
		{
			stopTracking(context);
		}
	}

	private synchronized static void fireNetworkWifiUp()
	{
		if (!listenersNetworkWifi.isEmpty())
		{
			final INetworkWifiListener listeners[] = listenersNetworkWifi
					.toArray(new INetworkWifiListener[listenersNetworkWifi.size()]);
			Log.d(NetworkStatusTracker.class.getSimpleName(),
					".fireNetworkWifiUp() [" + listeners.length + " listeners]");

			for (final INetworkWifiListener listener : listeners)
			{
				listener.onNetworkWifiUp();
			}
		}
	}

	private synchronized static void fireNetworkWifiDown()
	{
		if (!listenersNetworkWifi.isEmpty())
		{
			final INetworkWifiListener listeners[] = listenersNetworkWifi
					.toArray(new INetworkWifiListener[listenersNetworkWifi.size()]);
			Log.d(NetworkStatusTracker.class.getSimpleName(),
					".fireNetworkWifiDown() [" + listeners.length + " listeners]");

			for (final INetworkWifiListener listener : listeners)
			{
				listener.onNetworkWifiDown();
			}
		}
	}

	public void onReceive(Context context, Intent intent)
	{
		synchronized (NetworkStatusTracker.class)
		{
			NetworkInfo info = null;

			// Other actions, or an intent without the extra, leave info null, which the else
			// branch handles by querying the system.
			if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
			{
				info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			}
			else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
				info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			}

			boolean networkWifiUp = false;
			boolean networkWifiDown = false;
			boolean networkUp = false;
			boolean networkDown = false;

			if (null != info)
			{
				// A connected network sets the flags straight from the broadcast without a query;
				// an up event fires only on a change from false.
				if (info.isConnected())
				{
					if (!hasNetwork)
					{
						networkUp = true;
					}

					if (!hasNetworkWifi && info.getType() == ConnectivityManager.TYPE_WIFI)
					{
						networkWifiUp = true;
					}

					hasNetwork = true;
					// Keeps an existing true, so a non-Wi-Fi connection does not clear the Wi-Fi
					// flag.
					hasNetworkWifi = (hasNetworkWifi || networkWifiUp);
				}
				else
				{
					// Wi-Fi is reported down only if it was believed up and the lost network is
					// the Wi-Fi one.
					if (hasNetworkWifi)
					{
						if (info.getType() == ConnectivityManager.TYPE_WIFI)
						{
							networkWifiDown = true;
							hasNetworkWifi = false;
						}
					}

					// Losing one network may leave another active, so the system is queried again,
					// which also refreshes hasNetwork; a down event fires only when nothing
					// remains.
					if (hasNetwork || networkWifiDown)
					{
						if (!isNetworkUp(context, true))
						{
							networkDown = true;
						}
					}
				}
			}
			else
			{
				// The old flags are saved because the queries below overwrite them before the
				// comparison.
				final boolean hadNetwork = hasNetwork;
				final boolean hadNetworkWifi = hasNetworkWifi;

				if (isNetworkUp(context, true))
				{
					if (!hadNetwork)
					{
						networkUp = true;
					}
				}
				else if (hadNetwork)
				{
					networkDown = true;
				}

				// When the network is down Wi-Fi must be down too, so the Wi-Fi query is skipped
				// and the flag cleared directly.
				if (!networkDown)
				{
					if (isNetworkWifiUp(context, true))
					{
						if (!hadNetworkWifi)
						{
							networkWifiUp = true;
						}
					}
					else if (hadNetworkWifi)
					{
						networkWifiDown = true;
					}
				}
				else if (hadNetworkWifi)
				{
					networkWifiDown = true;
					hasNetworkWifi = false;
				}
			}

			// Up and down exclude each other per broadcast, and network events fire before Wi-Fi
			// events.
			if (networkUp)
			{
				fireNetworkUp();
			}
			else if (networkDown)
			{
				fireNetworkDown();
			}

			if (networkWifiUp)
			{
				fireNetworkWifiUp();
			}
			else if (networkWifiDown)
			{
				fireNetworkWifiDown();
			}
		}
	}

	private synchronized static void startTracking(Context context)
	{
		if (!isTracking)
		{
			// enable component
			final ComponentName receiver = new ComponentName(context, NetworkStatusTracker.class);
			final PackageManager pm = context.getPackageManager();
			// Enables this receiver so that broadcasts reach onReceive; DONT_KILL_APP keeps the
			// running process alive.
			pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);

			// flush cache
			NetworkStatusTracker.isNetworkTested = false;
			NetworkStatusTracker.isNetworkWifiTested = false;

			isTracking = true;
		}
	}

	private synchronized static void stopTracking(Context context)
	{
		if (isTracking)
		{
			// disable component
			final ComponentName receiver = new ComponentName(context, NetworkStatusTracker.class);
			final PackageManager pm = context.getPackageManager();
			// The cached flags are left as they are, which is harmless because without tracking
			// the one-argument queries bypass the cache.
			pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);

			isTracking = false;
		}
	}
}
