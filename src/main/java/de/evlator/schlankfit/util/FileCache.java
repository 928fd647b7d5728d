/*
 * Maps entity image paths and cache types to files below FileManager's root, downloads images not
 * yet on disk, and deletes cached files and directories. Each image lookup builds root plus
 * imageUrl, resolves it to a canonical path and rejects results outside the root. A missing image
 * starts an asynchronous download, sized by display width, and the lookup returns null at once.
 * Completion is reported through an adapter refresh or the caller's callback.
 */
package de.evlator.schlankfit.util;

import android.content.Context;
import android.widget.BaseAdapter;

import de.evlator.schlankfit.MainActivity;
import de.evlator.schlankfit.R;
import de.evlator.schlankfit.data.Entity;
import de.evlator.schlankfit.net.NetworkCallback;
import de.evlator.schlankfit.net.NetworkManager;

import java.io.File;
import java.io.IOException;

public final class FileCache {
	private FileCache() {
	}

	@Deprecated
	private static File getJsonCacheDir(Context context) {
		return new File(context.getCacheDir(), "json");
	}

	private static File getJsonStorageDir(Context context) {
		return new File(FileManager.getInstance().getRoot() + File.separator, "json");
	}

	public static String getWebContentDir(Context context) {
		return FileManager.getInstance().getRoot() + File.separator + "webcontent" + File.separator;
	}

	private static String getCacheRoot(String aType) {
		return FileManager.getInstance().getRoot() + File.separator + aType;
	}

	private static String getImageCacheRoot(String aImageUrl) {
		return FileManager.getInstance().getRoot() + File.separator + aImageUrl;
	}

	/**
	 * A separator is appended before the prefix test so that root "/a/b" accepts "/a/b/x" but not
	 * "/a/bc/x".
	 */
	private static boolean isInsideRoot(File aFile) throws IOException {
		String base = new File(FileManager.getInstance().getRoot() + File.separator).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return aFile.getCanonicalPath().startsWith(base);
	}

	/**
	 * Returns the cached file when it exists. Otherwise it starts a download to that path and
	 * returns null, and on success notifies the adapter so its views redraw with the now-present
	 * file.
	 */
	public static File getImage(final Context ctx, Entity<?> e, final BaseAdapter adapter) {
		File t = null;

		try {
			t = (new File(getImageCacheRoot(e.imageUrl))).getCanonicalFile();
			if (!isInsideRoot(t)) {
				Log.e(FileCache.class, "Invalid image path: " + e.imageUrl);
				return null;
			}
		} catch (IOException ex) {
			Log.e(FileCache.class, ex);
			return null;
		}

		if (!t.exists()) {
			String img_base = ctx.getResources().getString(R.string.image_server);
			NetworkManager.calcDisplayParams(ctx);
			final int width = NetworkManager.getDisplayWidth();
			// The URL is the image_server string, the display width, a separator and imageUrl;
			// width 720 and "p/1.jpg" give base plus "720/p/1.jpg".
			final String url = img_base + width + File.separatorChar + e.imageUrl;
			NetworkManager.downloadImage(ctx, url, t.getAbsolutePath(), new NetworkCallback<File>() {
				@Override
				public void onResult(File result, boolean aFinal) {
					if ((result != null) && (result.exists())) {
						adapter.notifyDataSetChanged();
					} else {
						Log.e(FileCache.class, "Cannot download image from: " + url);
					}
				}

				// The context handed back must be a MainActivity; any other context makes the cast
				// throw ClassCastException.
				@Override
				public void onNetworkDown(Context aCtx) {
					((MainActivity) aCtx).onNetworkDown();
				}
			});
			t = null;
		}

		return t;
	}

	/**
	 * Same lookup and download as above, but the download result goes to the caller's callback
	 * instead of an adapter.
	 */
	public static File getImage(final Context ctx, Entity<?> e, final NetworkCallback<File> callback) {
		File t = null;

		try {
			t = (new File(getImageCacheRoot(e.imageUrl))).getCanonicalFile();
			if (!isInsideRoot(t)) {
				Log.e(FileCache.class, "Invalid image path: " + e.imageUrl);
				return null;
			}
		} catch (IOException ex) {
			Log.e(FileCache.class, ex);
			return null;
		}

		if (!t.exists()) {
			String img_base = ctx.getResources().getString(R.string.image_server);
			NetworkManager.calcDisplayParams(ctx);
			final int width = NetworkManager.getDisplayWidth();
			final String url = img_base + width + File.separatorChar + e.imageUrl;
			NetworkManager.downloadImage(ctx, url, t.getAbsolutePath(), callback);
			t = null;
		}

		return t;
	}

	public static void destroyCache(Entity<?> e) {
		if (e.hasImage()) {
			// delete the image file, then each parent directory left empty
			File t = new File(getImageCacheRoot(e.imageUrl));
			try {
				if (!isInsideRoot(t)) {
					Log.e(FileCache.class, "Invalid image path: " + e.imageUrl);
					return;
				}
			} catch (IOException ex) {
				Log.e(FileCache.class, ex);
				return;
			}
			// Stops at the first directory that still holds entries, at a path that does not
			// exist, or at the cache root.
			while ((t != null) && !t.getPath().equals(FileManager.getInstance().getRoot()) && (t.exists()) && ((t.isFile()) || ((t.isDirectory()) && (t.list().length == 0)))) {
				// Deleting a file first lets its parent become empty, so the next pass can remove
				// that directory too.
				t.delete();
				t = t.getParentFile();
			}
		}
	}

	/**
	 * Deletes the directory named aType under the root together with everything below it.
	 */
	public static void destroyCache(String aType) {
		FileManager.deleteRecursive(new File(getCacheRoot(aType)));
	}

	/**
	 * Deletes the json directory under the FileManager root together with its contents.
	 */
	public static void destroyJsonCache(Context aContext) {
		FileManager.deleteRecursive(getJsonStorageDir(aContext));
	}
}
