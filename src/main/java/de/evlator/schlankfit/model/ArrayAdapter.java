/*
 * Base adapter for lists of entities that may include ad entries. Subclasses render entity rows
 * and hand the other positions to getAdView. The adapter holds a single ad container taken from
 * the hosting AdFragment. That container is filled with one ad and returned for every ad position,
 * and clearAds destroys the ad and empties it.
 */
package de.evlator.schlankfit.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import de.evlator.schlankfit.AdFragment;
import de.evlator.schlankfit.R;
import de.evlator.schlankfit.ads.ListingAds;
import de.evlator.schlankfit.data.Entity;
import de.evlator.schlankfit.graphics.BitmapCache;

import java.io.File;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class ArrayAdapter<T extends Entity<T>> extends android.widget.ArrayAdapter<Entity> implements IAdapterAdViewOwner {
	private ReentrantLock lock = new ReentrantLock();
	protected Fragment fragment;
	protected ViewGroup cachedAdContainer;

	public ArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public ArrayAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
	}

	/**
	 * Returns null when the entity has no image. Otherwise it asks the shared BitmapCache for the
	 * file, passing the view's current drawable.
	 */
	protected <U extends Entity<?>> Drawable getEntityImage(Context ctx, U e, Drawable old) {
		Drawable drawable = null;

		if (e.hasImage()) {
			BitmapCache bCache = BitmapCache.getInstance(ctx.getResources(), ctx.getMainLooper());
			File f = e.getImagePath(ctx, this);

			drawable = bCache.acquire(old, f, 7);
		}

		return drawable;
	}

	@Override
	public void clearAds() {
		if (cachedAdContainer != null && cachedAdContainer.getChildCount() > 0) {
			ListingAds.destroy(cachedAdContainer.getChildAt(0));
			cachedAdContainer.removeAllViewsInLayout();
		}
	}

	/**
	 * The lock serializes lookup and filling of the shared container. A new ad is requested only
	 * when the container is empty and the recycled view is not already the ad container. Returns
	 * null when the fragment is not an AdFragment.
	 */
	protected View getAdView(View convertView) {
		lock.lock();
		try {
			if (cachedAdContainer == null && fragment instanceof AdFragment) {
				cachedAdContainer = ((AdFragment) fragment).getAdContainer();
			}

			if (fragment instanceof AdFragment && (convertView == null || convertView.getId() != R.id.list_item_ad_container)) {
				if (cachedAdContainer != null && cachedAdContainer.getChildCount() == 0) {
					View ad = ((AdFragment) fragment).requestListAdd();

					if (ad != null) {
						cachedAdContainer.addView(ad);
					}
				}
			}

			return cachedAdContainer;
		}
		finally {
			lock.unlock();
		}
	}
}
