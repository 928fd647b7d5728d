package de.evlator.schlankfit.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.DisplayMetrics;

import de.evlator.schlankfit.ui.util.GraphicUtils;
import de.evlator.schlankfit.util.Log;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Decodes entity image files, scaled down to the screen, and keeps the most recently used ones.
 */
public final class BitmapCache {

	private static BitmapCache instance;

	private final Resources res;
	private final LinkedHashMap<String, EntryDrawable> cache = new LinkedHashMap<String, EntryDrawable>(16, 0.75f, true);

	private BitmapCache(Resources res) {
		this.res = res;
	}

	/** The looper is the main one: the cache is used on the UI thread only. */
	public static synchronized BitmapCache getInstance(Resources res, Looper looper) {
		if (instance == null)
			instance = new BitmapCache(res);
		return instance;
	}

	/**
	 * The image of the file, or null while the file is null (its download is pending) or cannot
	 * be decoded. The old drawable is handed back when it already shows that file. At most keep
	 * images stay cached.
	 */
	public Drawable acquire(Drawable old, File file, int keep) {
		if (file == null)
			return null;
		if (old instanceof EntryDrawable && file.equals(((EntryDrawable) old).file))
			return old;

		final String key = file.getAbsolutePath();
		EntryDrawable drawable = cache.get(key);
		if (drawable == null) {
			final BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(key, opts);
			final DisplayMetrics dm = res.getDisplayMetrics();
			opts.inSampleSize = GraphicUtils.calculateBitmapSampleSize(dm.widthPixels, dm.heightPixels, opts.outWidth, opts.outHeight);
			opts.inJustDecodeBounds = false;
			final Bitmap bitmap = BitmapFactory.decodeFile(key, opts);
			if (bitmap == null) {
				Log.w(BitmapCache.class, "cannot decode " + key);
				return null;
			}
			drawable = new EntryDrawable(res, bitmap, file);
			cache.put(key, drawable);
			while (cache.size() > Math.max(keep, 1)) {
				final Map.Entry<String, EntryDrawable> eldest = cache.entrySet().iterator().next();
				cache.remove(eldest.getKey());
			}
		}
		return drawable;
	}
}
