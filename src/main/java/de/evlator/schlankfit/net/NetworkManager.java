/*
 * Static helpers for network work: checks for the active connection and for Wi-Fi, an asynchronous
 * reachability check against a URL from the string resources, and the scheduling of download
 * tasks. executeTask registers each task in a pool chosen by task class. Each pool has one HTTP
 * client, one thread and a map from URL hash to task, so each class downloads one item at a time
 * and a URL already in progress is refused. getPool lets a running task find its pool again, and
 * onPostExecute removes it. The class also caches the display size once and keeps the server time
 * that tasks read from response headers.
 */
package de.evlator.schlankfit.net;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.WindowManager;

import de.evlator.schlankfit.Application;
import de.evlator.schlankfit.R;
import de.evlator.schlankfit.util.Helper;
import de.evlator.schlankfit.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.impl.client.DefaultHttpClient;

public final class NetworkManager
{
	private static URL checkUrl;
	private static int aDisplayDensity;
	private static int aDisplayWidth;
	private static int aDisplayHeight;
	private static String aDisplayLayoutSize;
	private static long aServerTimeRealClock;
	private static long aServerTime;
	/**
	 * Keyed by the hashCode of the task class; guarded by synchronizing on the array itself.
	 */
	static final SparseArray<NetworkPool> pools = new SparseArray<NetworkPool>();
	private final static Map<String, String> detailUrls = new HashMap<String, String>();

	public static boolean isNetworkUp(Context ctx)
	{
		boolean bNetworkUp = false;
		final ConnectivityManager aConnectivityManager = (ConnectivityManager) (ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
		if (aConnectivityManager != null)
		{
			final NetworkInfo aNetworkInfo = aConnectivityManager.getActiveNetworkInfo();
			bNetworkUp = (aNetworkInfo == null) ? false : aNetworkInfo.isConnected();
		}
		return bNetworkUp;
	}

	public static boolean isWifiNetworkUp(Context ctx)
	{
		boolean bNetworkUp = false;
		final ConnectivityManager aConnectivityManager = (ConnectivityManager) (ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
		if (aConnectivityManager != null)
		{
			final NetworkInfo aNetworkInfo = aConnectivityManager.getActiveNetworkInfo();
			// True only when the active network is connected and is Wi-Fi.
			bNetworkUp = (aNetworkInfo == null) ? false : aNetworkInfo.isConnected() && aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
		}
		return bNetworkUp;
	}

	public static void isInternetAvailable(Context ctx, NetworkCallback<Boolean> callback)
	{
		if (NetworkManager.isNetworkUp(ctx))
		{
			// Built once from the resource string and reused by every later check.
			if (checkUrl == null)
			{
				try {
					checkUrl = new URL(ctx.getString(R.string.url_net_check));
				}
				catch (MalformedURLException e) {
					Log.e(NetworkManager.class, "Cannot create test URL", e);
					// On this path and when the network is down, the callback runs at once on the
					// caller's thread with success false.
					callback.onResult(Boolean.FALSE, false);
					return;
				}
			}
			// Above API 11 the check runs on the shared thread pool; otherwise it runs through the
			// default execute.
			if (Build.VERSION.SDK_INT > 11) new NetCheckTask(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else new NetCheckTask(callback).execute();
		}
		else callback.onResult(Boolean.FALSE, false);
	}

	private static final class NetCheckTask extends AsyncTask<Object, Void, Boolean>
	{
		private final NetworkCallback<Boolean> callback;

		public NetCheckTask(NetworkCallback<Boolean> callback) {
			this.callback = callback;
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			Boolean result = null;
			InputStream is = null;
            try
            {
            	is = checkUrl.openStream();
            	// Counts as reachable only when the opened stream already reports bytes that can
            	// be read without blocking.
            	result = Boolean.valueOf(is.available() > 0);
            }
            catch (IOException e)
            {
	            result = Boolean.FALSE;
            }
            finally
            {
	            if (is != null) try
	            {
		            is.close();
	            }
	            catch (IOException e)
	            {
	            }
            }
            return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (this.callback != null) this.callback.onResult(result, true);
		}
	}

	public static void downloadImage(Context ctx, String sUrl, String sTgtFile, NetworkCallback<File> connectCallback)
	{
		DownloadImageTask t = new DownloadImageTask(connectCallback);
        // Returns false when the network is down or the same URL is already in this pool; in both
        // cases nothing is logged.
        boolean exec = executeTask(ctx, t, sUrl, sTgtFile);
        if (exec) {
            Log.i(NetworkManager.class, "Downloading image from: " + sUrl);
        }
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static boolean executeTask(Context ctx, AbstractDownloadTask<?> task, String sUrl, String... extraUrls)
	{
        if (!NetworkManager.isNetworkUp(ctx))
		{
			// The task never runs in this case, so onResult is not called.
			if (task.callback != null) task.callback.onNetworkDown(ctx);
			return false;
		}
		NetworkManager.calcDisplayParams(ctx);
		final Uri.Builder aBuilder = Uri.parse(sUrl).buildUpon();

		// Round-trips the URL through Uri, so the dedupe key and the request use the same string.
		sUrl = aBuilder.toString();

		((Application) ctx.getApplicationContext()).setNetworkDownIsKnown(false);

        // All tasks of one class share a pool, for example every DownloadImageTask, so they share
        // one client and one thread.
        int key1 = task.getClass().hashCode();
        int key2 = sUrl.hashCode();
        NetworkPool pool;
        synchronized (pools)
        {
            pool = pools.get(key1);
            if (pool == null) pools.put(key1, pool = new NetworkPool());
        }
        synchronized (pool)
        {
            // A duplicate URL is refused without any callback to its caller.
            if (pool.tasks.indexOfKey(key2) >= 0) return false;
            pool.tasks.put(key2, task);
            // Set under the pool lock before execution, so doInBackground and onPostExecute can
            // use it.
            task.context = ctx;
        }

		// the url goes first, followed by the extra parameters
		String[] newUrls;
		if (extraUrls.length == 0)
		{
			newUrls = new String[] {sUrl};
		}
		else
		{
			newUrls = Helper.resize(extraUrls, extraUrls.length + 1);
			// Shifts each element one slot right to free slot 0. For example, extras {target}
			// become {url, target}, so params[0] is the URL and params[1] is the target.
			for (int i = newUrls.length - 1; i > 0; i--) newUrls[i] = newUrls[i - 1];
			newUrls[0] = sUrl;
		}

		// The pool's single-thread executor queues tasks of the same class one behind another.
		task.executeOnExecutor(pool.executor, newUrls);
        return true;
    }

    /**
     * Linear scan over all pools; returns null once the task has been removed from its pool.
     */
    static NetworkPool getPool(AbstractDownloadTask<?> task)
    {
        synchronized (pools)
        {
            final int size = pools.size();
            for (int i = 0; i < size; i++)
            {
                final NetworkPool p = pools.valueAt(i);
                if (p.tasks.indexOfValue(task) >= 0) return p;
            }
        }
        return null;
    }

	public static void setServerTime(long time)
	{
		// Pairs the server timestamp with the monotonic clock at the moment it was received.
		NetworkManager.aServerTimeRealClock = SystemClock.elapsedRealtime();
		NetworkManager.aServerTime = time;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static void calcDisplayParams(Context ctx)
	{
		synchronized (NetworkManager.class) {
			// A density of 0 means nothing has been computed yet, so the values are filled once
			// per process.
			if (NetworkManager.aDisplayDensity == 0) {
				final Resources resources = ctx.getResources();
				final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
				NetworkManager.aDisplayDensity = displayMetrics.densityDpi;
				Point displaySize = new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
				final WindowManager windowManager =  (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
				if (windowManager != null) {
					final Display display = windowManager.getDefaultDisplay();
					if (display != null) {
						// API 17 and later give the real size directly, which includes system
						// bars. API 13 to 16 try the hidden raw-size methods through reflection
						// and fall back to getSize.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
							display.getRealSize(displaySize);
						}
						else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
							try {
								final Method getRawWidth = Display.class.getMethod("getRawWidth");
								final Method getRawHeight = Display.class.getMethod("getRawHeight");
								displaySize.x = (Integer) getRawWidth.invoke(display);
								displaySize.y = (Integer) getRawHeight.invoke(display);
							}
							catch (Throwable e) {
								display.getSize(displaySize);
							}
						}
						else {
							displaySize.x = display.getWidth();
							displaySize.y = display.getHeight();
						}
					}
				}
				// Width is the shorter side and height the longer one, so the values do not depend
				// on orientation: 1920 by 1080 in landscape gives width 1080 and height 1920.
				NetworkManager.aDisplayWidth = Math.min(displaySize.x, displaySize.y);
				NetworkManager.aDisplayHeight = Math.max(displaySize.x, displaySize.y);
				final int sizeCode = resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
				// An undefined size code matches none of the buckets and leaves the layout size
				// null.
				if (sizeCode >= Configuration.SCREENLAYOUT_SIZE_XLARGE) NetworkManager.aDisplayLayoutSize = "xlarge";
				else if (sizeCode >= Configuration.SCREENLAYOUT_SIZE_LARGE) NetworkManager.aDisplayLayoutSize = "large";
				else if (sizeCode >= Configuration.SCREENLAYOUT_SIZE_NORMAL) NetworkManager.aDisplayLayoutSize = "normal";
				else if (sizeCode >= Configuration.SCREENLAYOUT_SIZE_SMALL) NetworkManager.aDisplayLayoutSize = "small";
			}
		}
	}

	public static int getDisplayWidth() {
		return NetworkManager.aDisplayWidth;
	}

	public static int getDisplayHeight() {
		return NetworkManager.aDisplayHeight;
	}

	static class NetworkPool
	{
		/**
		 * Created on first use in AbstractDownloadTask.doInBackground.
		 */
		DefaultHttpClient client;
		/**
		 * Keyed by the URL's hashCode; guarded by synchronizing on the pool.
		 */
		SparseArray<AbstractDownloadTask<?>> tasks = new SparseArray<AbstractDownloadTask<?>>();
		Executor executor = Executors.newSingleThreadExecutor();
	}
}
