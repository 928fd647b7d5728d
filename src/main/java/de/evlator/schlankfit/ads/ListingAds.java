/*
 * Builds ad views for slots in a scrolling list, plus a header and a footer slot, from an ordered
 * set of placements that map list positions to running ad numbers. Each ad sits in a Container
 * that tries ad kinds in a fixed order (SAS banner, publisher ad, Google ad, web page). When one
 * kind fails, the Container falls back to the next untried kind or to a placeholder layout.
 * addPlacement must be called in list order, because each placement's start is derived from the
 * previous placement's end. The static resume, pause and destroy methods pass lifecycle calls on
 * to the ad views inside a Container.
 */
package de.evlator.schlankfit.ads;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import de.evlator.schlankfit.R;
import de.evlator.schlankfit.util.Helper;
import de.evlator.schlankfit.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ListingAds extends AbstractAd {

	/**
	 * Implementation levels in the order createView tries them; createView compares them with "<",
	 * so a Container whose impl is already at a level never retries that level or any below it.
	 */
	private final static int AD_IMPL_NONE_YET = 0;
	private final static int AD_IMPL_SAS = 1;
	private final static int AD_IMPL_PUBLISHER_AD = 2;
	private final static int AD_IMPL_GOOGLE_AD = 3;
	private final static int AD_IMPL_WEBVIEW = 5;
	/**
	 * Marks that every configured kind has been tried; no further fallback happens once a
	 * Container reaches this level.
	 */
	private final static int AD_IMPL_NOTHING_WORKED = 6;

	/**
	 * Load states reported through IOnAdStateChangeListener; in this class only READY is sent,
	 * from the SAS load callback.
	 */
	public enum State {

		NONE, LOADING, READY, FAILED
	}

	/**
	 * TEXT and IMAGE keep a placeholder below any ad; the ONLY_IF_EMPTY variants show one only
	 * when no ad view could be created; NONE shows none.
	 */
	public enum Placeholder {

		NONE, ONLY_IF_EMPTY, ONLY_IF_EMPTY_IMAGE, TEXT, IMAGE
	}

	public interface IOnAdStateChangeListener {

		void onAdStateChanged(Container view, State state);
	}

	/**
	 * Holds one ad slot: placeholder children come first, then at most one ad view, and it
	 * remembers which implementation level it reached so that a fallback can resume after it.
	 */
	public static class Container extends de.evlator.schlankfit.ui.FrameLayout {

		private int pos;
		private Placement placement;
		/**
		 * Highest AD_IMPL_* level tried so far for this slot, read by createView when it is called
		 * again through fallback.
		 */
		private int impl;
		private int preferredWidth;
		/**
		 * Number of leading children that belong to the placeholder; any child at or beyond this
		 * index is an ad view and may be removed.
		 */
		private int placeholderCount;
		private Placeholder placeholder;
		private IOnAdStateChangeListener onStateChangeListener;

		public Container(Context context) {
			super(context);
		}

		@Override
		protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
			// Children added without explicit params span the full width, wrap their height and
			// are centred.
			return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER);
		}

		@Override
		public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
			// Gravity is forced to centre, so any gravity given in XML for an inflated child is
			// replaced.
			FrameLayout.LayoutParams params = super.generateLayoutParams(attrs);
			params.gravity = Gravity.CENTER;
			return params;
		}

		/**
		 * Notifies the parent view if it implements the listener, then the registered listener;
		 * both are called when both exist.
		 */
		public void informParentStateChanged(State state) {
			if (getParent() instanceof IOnAdStateChangeListener) {
				((IOnAdStateChangeListener) getParent()).onAdStateChanged(this, state);
			}
			if (onStateChangeListener != null) {
				onStateChangeListener.onAdStateChanged(this, state);
			}
		}

		public void setOnStateChangeListener(IOnAdStateChangeListener listener) {
			onStateChangeListener = listener;
		}
	}

	/**
	 * One rule for placing ads: "after" is the step between ad positions, "repeat" the number of
	 * extra repeats (-1 meaning unlimited), and start/end the list range computed from them by
	 * addPlacement.
	 */
	private static class Placement {

		public int after;
		public int repeat;
		public int start;
		public int end;
		public int placeholderMinHeight;
		public int placeholderMaxHeight;
		public String url;
		public String adUnitId;
		public AdSize[] adSizes;
		public String publisherAdSize;
		public Map<String, String> adExtras;
		public String adGoogleUnitId;
		public String adGoogleSize;
		public String sasId;
		public String siteId;
		public String pageName;
		public boolean useSoftwareLayer;

		/**
		 * Compares every configuration field except useSoftwareLayer; adExtras is never null after
		 * addPlacement, which substitutes an empty map.
		 */
		@SuppressWarnings("RedundantIfStatement")
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Placement)) return false;

			Placement placement = (Placement) o;

			if (after != placement.after) return false;
			if (repeat != placement.repeat) return false;
			if (start != placement.start) return false;
			if (end != placement.end) return false;
			if (placeholderMinHeight != placement.placeholderMinHeight) return false;
			if (placeholderMaxHeight != placement.placeholderMaxHeight) return false;
			if (!Helper.equals(url, placement.url)) return false;
			if (!Helper.equals(adUnitId, placement.adUnitId)) return false;
			if (!Arrays.equals(adSizes, placement.adSizes)) return false;
			if (!Helper.equals(publisherAdSize, placement.publisherAdSize)) return false;
			if (!adExtras.equals(placement.adExtras)) return false;
			if (!Helper.equals(adGoogleUnitId, placement.adGoogleUnitId)) return false;
			if (!Helper.equals(adGoogleSize, placement.adGoogleSize)) return false;
			if (!Helper.equals(sasId, placement.sasId)) return false;
			if (!Helper.equals(pageName, placement.pageName)) return false;
			if (!Helper.equals(siteId, placement.siteId)) return false;

			return true;
		}
	}

	/**
	 * Pairs a placement with its ad number and placeholder mode, as read back from a view tag by
	 * getHolder.
	 */
	private static class PlacementHolder {

		public boolean isPlaceholder;
		public boolean isFallback;
		public Placement placement;
		public int pos;
		public Placeholder placeholder;

		private PlacementHolder(Placement placement, int pos, Placeholder placeholder) {
			this(placement, pos, false, false, placeholder);
		}

		private PlacementHolder(Placement placement, int pos, boolean isPlaceholder, boolean isFallback,
				Placeholder placeholder) {
			this.placement = placement;
			this.pos = pos;
			this.isPlaceholder = isPlaceholder;
			this.isFallback = isFallback;
			this.placeholder = placeholder;
		}
	}

	/**
	 * Kept in list order and grown by copying on each add; getView relies on start values that
	 * rise from one entry to the next.
	 */
	private Placement[] aPlacements = new Placement[0];

	public ListingAds(Context context) {
		super(context);
	}

	@SuppressWarnings("unused")
	public void addPlacement(Context context, String adUnitId, String opt_publisherAdSize, int[] opt_adSizes,
			Map<String, String> opt_adExtras, String opt_url, int after, int repeat, String opt_siteId,
			String opt_pageName, String opt_sasId, String opt_adGoogleUnitId, String opt_adGoogleSize,
			int opt_placeholderMinHeight, int opt_placeholderMaxHeight, boolean opt_useSoftwareLayer) {
		// With no earlier placement, prevEnd is -1, so the first start is max(after - 1, 0).
		int prevEnd = -1;
		if (aPlacements.length > 0) {
			final Placement placement = aPlacements[aPlacements.length - 1];
			// Once the last placement repeats without limit, it covers the rest of the list, so
			// any later placement is silently ignored.
			if (placement.repeat == -1) return;
			prevEnd = placement.end;
		}
		final Placement placement = new Placement();
		placement.adUnitId = adUnitId;
		placement.adGoogleUnitId = opt_adGoogleUnitId;
		placement.adGoogleSize = opt_adGoogleSize;
		placement.after = after;
		// Any negative repeat becomes -1, the unlimited case.
		placement.repeat = Math.max(-1, repeat);
		placement.url = opt_url;
		// A max height of 0 or less becomes -1 (no limit); the min height is clamped to at least 0
		// and, when a max exists, to at most the max, e.g. max 100 and min 150 give min 100.
		placement.placeholderMaxHeight = Math.max(-1, (opt_placeholderMaxHeight == 0) ? -1 : opt_placeholderMaxHeight);
		placement.placeholderMinHeight = Math.max(
				0,
				(placement.placeholderMaxHeight > 0) ? Math.min(placement.placeholderMaxHeight, opt_placeholderMinHeight)
						: opt_placeholderMinHeight);
		placement.useSoftwareLayer = opt_useSoftwareLayer;
		placement.siteId = opt_siteId;
		placement.pageName = opt_pageName;
		placement.sasId = opt_sasId;
		placement.publisherAdSize = opt_publisherAdSize;
		placement.adExtras = opt_adExtras == null ? Collections.<String, String> emptyMap() : opt_adExtras;
		// The int array holds width/height pairs: {320, 50, 300, 250} gives two sizes, 320x50 and
		// 300x250; a trailing odd value is dropped.
		if (opt_adSizes != null && opt_adSizes.length > 1) {
			placement.adSizes = new AdSize[opt_adSizes.length / 2];
			for (int i = 0; i < placement.adSizes.length; i++) {
				placement.adSizes[i] = new AdSize(opt_adSizes[i * 2], opt_adSizes[i * 2 + 1]);
			}
		}
		// Example: after=3, repeat=2 as the first placement gives start max(2, 0)=2 and end
		// 2+2*3=8, i.e. positions 2, 5 and 8; a following after=4 placement starts at max(12,
		// 9)=12.
		placement.start = Math.max(placement.after + prevEnd, prevEnd + 1);
		if (placement.repeat == -1) {
			placement.end = Integer.MAX_VALUE;
		}
		else {
			// With after=0 the end equals the start, so the placement covers one position.
			placement.end = placement.start + placement.repeat * placement.after;
		}
		final Placement[] placements = new Placement[aPlacements.length + 1];
		System.arraycopy(aPlacements, 0, placements, 0, aPlacements.length);
		placements[aPlacements.length] = placement;
		aPlacements = placements;
	}

	public boolean isEmpty() {
		return aPlacements.length == 0;
	}

	/**
	 * Returns the ad view for the header (first placement) or footer (second placement), or null if there is no such
	 * placement.
	 */
	public View getViewSimple(Context context, boolean isFooter) {
		return getViewSimple(context, isFooter, Placeholder.NONE);
	}

	/**
	 * Returns the ad view for the header (first placement) or footer (second placement), using the given placeholder, or
	 * null if there is no such placement.
	 */
	public View getViewSimple(Context context, boolean isFooter, Placeholder placeholder) {
		return getViewSimple(context, isFooter, placeholder, -1);
	}

	/**
	 * Returns the ad view for the header (first placement) or footer (second placement), using the given placeholder and
	 * preferred width, or null if there is no such placement.
	 */
	public View getViewSimple(Context context, boolean isFooter, Placeholder placeholder, int preferredWidth) {
		// The header uses the first placement as ad number 1 and the footer the second as ad
		// number 999; the placements' start and after values are not consulted here.
		View view = null;
		if (isFooter && aPlacements.length > 1) {
			view = createView(context, aPlacements[1], 999, placeholder, null, preferredWidth);
		}
		else if (!isFooter && aPlacements.length > 0) {
			view = createView(context, aPlacements[0], 1, placeholder, null, preferredWidth);
		}
		return view;
	}

	/**
	 * Returns the ad view to place at the given list position, or null if no ad belongs there.
	 */
	public View getView(Context context, int position) {
		return getView(context, position, Placeholder.NONE, -1);
	}

	/**
	 * Returns the ad view to place at the given list position, or null if no ad belongs there. The placeholder is shown
	 * until an ad has been loaded.
	 */
	public View getView(Context context, int position, Placeholder placeholder, int preferredWidth) {
		// Walks placements in order, adding each skipped placement's ad count (repeat+1) to the
		// running ad number pos.
		View view = null;
		for (int i = 0, pos = 1, placementCount = aPlacements.length; i < placementCount; i++) {
			final Placement placement = aPlacements[i];
			// Placements are sorted by start, so once one starts beyond the position, none later
			// can match.
			if (placement.start > position) {
				break;
			}
			else if (placement.start <= position && placement.end >= position) {
				if (placement.after == 0) {
					// Example, with the placements traced in addPlacement: position 5 matches the
					// first placement with (5-2)%3==0 and gets ad number 1+1=2; position 12 skips
					// it (pos becomes 1+3=4) and gets ad number 4 from the second placement.
					view = createView(context, placement, pos + position - placement.start, placeholder, null, preferredWidth);
				}
				else if ((position - placement.start) % placement.after == 0) {
					view = createView(context, placement, pos + (position - placement.start) / placement.after, placeholder,
							null, preferredWidth);
				}
				// Positions inside a placement's range but off its step end the search too and
				// return null.
				break;
			}
			else {
				pos += placement.repeat + 1;
			}
		}
		return view;
	}

	private View createView(Context context, Placement placement, int pos, Placeholder placeholder, Container container,
			int preferredWidth) {
		// A fresh call starts at level 0; a fallback call passes the existing container, so kinds
		// already tried are skipped.
		int impl_old = container != null ? container.impl : AD_IMPL_NONE_YET;
		int impl_new = impl_old;
		View view = null;
		// The SAS banner needs all three of pageName, siteId and sasId.
		if (impl_new < AD_IMPL_SAS && placement.pageName != null
				&& placement.siteId != null && placement.sasId != null) {
			// SAS
			view = createSASView(context, placement, pos);
			// The level advances even if creation returned null, so the next check tries the next
			// kind within the same call.
			impl_new = AD_IMPL_SAS;
		}
		if (view == null && impl_new < AD_IMPL_PUBLISHER_AD && placement.adUnitId != null) {
			// Ad
			view = createPublisherAdView(context, placement, pos);
			impl_new = AD_IMPL_PUBLISHER_AD;
		}
		if (view == null && impl_new < AD_IMPL_GOOGLE_AD && placement.adGoogleUnitId != null) {
			// AdGoogle
			view = createGoogleAdView(context, placement, pos);
			impl_new = AD_IMPL_GOOGLE_AD;
		}
		if (view == null && impl_new < AD_IMPL_WEBVIEW && placement.url != null) {
			// Web
			view = createWebView(context, placement, pos);
			impl_new = AD_IMPL_WEBVIEW;
		}
		// Reached only when no kind produced a view; on a fallback call the existing container's
		// children are rearranged for the chosen placeholder mode.
		if (view == null && impl_new < AD_IMPL_NOTHING_WORKED) {
			if (container != null) {
				// ONLY_IF_EMPTY and ONLY_IF_EMPTY_IMAGE replace everything with a freshly inflated
				// placeholder, since it did not exist while an ad was expected.
				if (placeholder == Placeholder.ONLY_IF_EMPTY) {
					container.removeAllViews();
					View.inflate(context, R.layout.listingad_placeholder_text, container);
					container.placeholderCount = container.getChildCount();
				}
				if (placeholder == Placeholder.ONLY_IF_EMPTY_IMAGE) {
					container.removeAllViews();
					View.inflate(context, R.layout.listingad_placeholder_image, container);
					container.placeholderCount = container.getChildCount();
				}
				else if (placeholder == Placeholder.TEXT && container.getChildCount() > container.placeholderCount) {
					container.removeViews(container.placeholderCount, container.getChildCount() - container.placeholderCount);
				}
				else if (placeholder == Placeholder.IMAGE && container.getChildCount() > container.placeholderCount) {
					container.removeViews(container.placeholderCount, container.getChildCount() - container.placeholderCount);
				}
				else if (placeholder == Placeholder.NONE) {
					container.removeAllViews();
				}
			}
			impl_new = AD_IMPL_NOTHING_WORKED;
		}
		// With no ad view and Placeholder.NONE no container is built, and the method returns null.
		if (container == null && (view != null || placeholder != Placeholder.NONE)) {
			container = new Container(context);
			// Heights are stored in dip and converted to pixels with the screen density;
			// placeholderMaxHeight is -1 when no limit was configured.
			container.setMaxHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placement.placeholderMaxHeight,
					context.getResources().getDisplayMetrics()));
			container.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placement.placeholderMinHeight,
					context.getResources().getDisplayMetrics()));
			container.placeholder = placeholder;
			container.placement = placement;
			container.pos = pos;
			container.preferredWidth = preferredWidth;
			if (container.preferredWidth > 0) {
				container.setMinimumWidth(container.preferredWidth);
			}
			// The text placeholder is inflated when the mode asks for it always, or when it asks
			// for it only if empty and no ad view exists.
			if (placeholder == Placeholder.TEXT || (view == null && placeholder == Placeholder.ONLY_IF_EMPTY)) {
				View.inflate(context, R.layout.listingad_placeholder_text, container);
				container.placeholderCount = container.getChildCount();
			}
			else if (placeholder == Placeholder.IMAGE || (view == null && placeholder == Placeholder.ONLY_IF_EMPTY_IMAGE)) {
				// inflate returns the container, so the image is its newest child.
				View.inflate(context, R.layout.listingad_placeholder_image, container);
				// The image placeholder gets the configured min height in pixels, creating layout
				// params when the inflated view has none.
				final View v = container.getChildAt(container.getChildCount() - 1);
				if (placement.placeholderMinHeight > 0) {
					final int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placement.placeholderMinHeight,
							context.getResources().getDisplayMetrics());
					if (v.getLayoutParams() != null) {
						v.getLayoutParams().height = h;
					}
					else {
						final FrameLayout.LayoutParams lp = container.generateDefaultLayoutParams();
						lp.height = h;
						v.setLayoutParams(lp);
					}
				}
				container.placeholderCount = container.getChildCount();
			}
		}
		// On every path the container records the reached level and drops old ad children before
		// adding the new view, keeping at most one ad child above the placeholder.
		if (container != null) {
			container.impl = impl_new;
			if (container.getChildCount() > container.placeholderCount) {
				container.removeViews(container.placeholderCount, container.getChildCount() - container.placeholderCount);
			}
			if (view != null) {
				container.addView(view);
			}
		}
		return container;
	}

	private View createSASView(final Context ctx, final Placement placement, int position) {
		Log.d("ADS", "createSASView(...)");
		// siteId and sasId must parse as decimal integers; otherwise null is returned and
		// createView moves on to the next kind.
		int sId;
		int fId;
		try {
			sId = Integer.parseInt(placement.siteId);
			fId = Integer.parseInt(placement.sasId);
		}
		catch (NumberFormatException e) {
			Log.e("ADS", e.getMessage());
			return null;
		}

		final SASBannerView bannerView = new SASBannerView(ctx);
		// Stays hidden until a load succeeds, so an empty banner takes no space.
		bannerView.setVisibility(View.GONE);
		Log.d("ADS", "Create SAS Banner with siteDI: " + sId + " pageName: " + placement.pageName + " formatId: "
				+ fId);
		bannerView.loadAd(sId, placement.pageName, fId, true, "", new SASAdView.AdResponseHandler() {

			@Override
			public void adLoadingCompleted(SASAdElement sasAdElement) {
				Log.d("ADS", "sas adLoadingCompleted(...), formatId: " + placement.sasId);
				// The handler may run off the UI thread, so the visibility change is posted to the
				// view in that case.
				if (ctx.getMainLooper().getThread() != Thread.currentThread()) {
					bannerView.post(new Runnable() {

						@Override
						public void run() {
							bannerView.setVisibility(View.VISIBLE);
						}
					});
				}
				else {
					bannerView.setVisibility(View.VISIBLE);
				}
				if (bannerView.getParent() instanceof Container) {
					// Scales the container height to the ad's portrait ratio: a 320x50 ad in a
					// 640-pixel-wide container gives scale 2 and height 100.
					float w = sasAdElement.getPortraitWidth();
					float h = sasAdElement.getPortraitHeight();
					float cW = ((Container) bannerView.getParent()).getWidth();
					// Before the first layout the width is 0, so preferredWidth is used; if that
					// is not positive either, the height is left unchanged.
					if (cW <= 0f) {
						cW = ((Container) bannerView.getParent()).preferredWidth;
					}
					if (cW > 0f) {
						float scale = cW / w;
						int newH = (int) (h * scale);
						((Container) bannerView.getParent()).getLayoutParams().height = newH;
					}
					((Container) bannerView.getParent()).informParentStateChanged(State.READY);
				}
			}

			@Override
			public void adLoadingFailed(Exception e) {
				Log.e("ADS", "sas adLoadingFailed(...), formatId: " + placement.sasId + " | " + e.getMessage());
				if (ctx.getMainLooper().getThread() != Thread.currentThread()) {
					bannerView.post(new Runnable() {

						@Override
						public void run() {
							bannerView.setVisibility(View.GONE);
						}
					});
				}
				else {
					bannerView.setVisibility(View.GONE);
				}
				// Hides the banner and asks its Container to try the next ad kind.
				tryFallback(bannerView);
			}
		});
		bannerView.addStateChangeListener(new SASAdView.OnStateChangeListener() {

			@Override
			public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
				// Only logs the state change; types other than the four listed are logged as
				// UNKNOWN.
				String newType = "UNKNOWN";
				switch (stateChangeEvent.getType()) {
					case SASAdView.StateChangeEvent.VIEW_EXPANDED:
						newType = "EXPANDED";
						break;
					case SASAdView.StateChangeEvent.VIEW_DEFAULT:
						newType = "DEFAULT";
						break;
					case SASAdView.StateChangeEvent.VIEW_HIDDEN:
						newType = "HIDDEN";
						break;
					case SASAdView.StateChangeEvent.VIEW_RESIZED:
						newType = "RESIZED";
						break;
				}
				Log.d("ADS", "sas onStateChanged(...) New state: " + newType);
			}
		});
		if (placement.useSoftwareLayer) {
			setSoftwareLayer(bannerView);
		}
		return bannerView;
	}

	private View createWebView(Context context, Placement placement, int pos) {
		Uri.Builder builder = Uri.parse(placement.url).buildUpon();
		// Later puts override earlier ones: common extras replace pos and atfid, and placement
		// extras replace both; HashMap iteration leaves the query parameter order unspecified.
		Map<String, String> params = new HashMap<String, String>();
		params.put("pos", Integer.toString(pos));
		params.put("atfid", Helper.selectNotNull(new String[] { aAdvertisingIdMD5, "" }));
		params.putAll(extras);
		params.putAll(placement.adExtras);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		String url = builder.toString();
		WebView webView = new WebView(context);
		// A colour value of 0 is fully transparent, so the placeholder or list background shows
		// through.
		webView.setBackgroundColor(0);
		if (placement.useSoftwareLayer) {
			setSoftwareLayer(webView);
		}
		webView.loadUrl(url);
		return webView;
	}

	private View createPublisherAdView(Context context, Placement placement, int pos) {
		// Any Throwable during setup yields null, so createView tries the next kind instead of
		// failing.
		PublisherAdView adView = null;
		try {
			adView = new PublisherAdView(context);
			if (placement.useSoftwareLayer) {
				setSoftwareLayer(adView);
			}
			adView.pause();
			final PublisherAdView view1 = adView;
			if (placement.adSizes != null) {
				adView.setAdSizes(placement.adSizes);
			}
			// A failed load or a closed ad hides the view and hands the slot to the next kind.
			adView.setAdListener(new AdListener() {

				public void onAdLoaded() {
					super.onAdLoaded();
					view1.setVisibility(View.VISIBLE);
				};

				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					view1.setVisibility(View.GONE);
					tryFallback(view1);
				};

				public void onAdClosed() {
					super.onAdClosed();
					view1.setVisibility(View.GONE);
					tryFallback(view1);
				};
			});
			adView.setAppEventListener(new AppEventListener() {

				@Override
				public void onAppEvent(String name, String info) {
					// The ad creative can close itself with the app event "bannerView_close"
					// carrying "true", which is treated like a close.
					if ("bannerView_close".equals(name) && "true".equals(info)) {
						view1.setVisibility(View.GONE);
						tryFallback(view1);
					}
				}
			});
			adView.setVisibility(View.GONE);
			adView.setAdUnitId(placement.adUnitId);
			// The network extras follow the same override order as the web URL: pos and atfid
			// first, then common extras, then placement extras.
			final Bundle bundle = new Bundle();
			bundle.putString("pos", Integer.toString(pos));
			bundle.putString("atfid", Helper.selectNotNull(new String[] { aAdvertisingIdMD5, "" }));
			for (Map.Entry<String, String> entry : extras.entrySet()) {
				bundle.putString(entry.getKey(), entry.getValue());
			}
			for (Map.Entry<String, String> entry : placement.adExtras.entrySet()) {
				bundle.putString(entry.getKey(), entry.getValue());
			}
			adView.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(bundle)).build());
		}
		catch (Throwable th) {
			adView = null;
		}
		return adView;
	}

	private View createGoogleAdView(Context context, Placement placement, int pos) {
		AdView adView = null;
		try {
			adView = new AdView(context);
			if (placement.useSoftwareLayer) {
				setSoftwareLayer(adView);
			}
			adView.pause();
			final AdView view1 = adView;
			// Only "large_banner" and "medium_rectangle" are recognised; any other text gives
			// BANNER, and a null size leaves the size unset.
			if (placement.adGoogleSize != null) {
				AdSize googleSize = AdSize.BANNER;
				if (placement.adGoogleSize.equals("large_banner")) {
					googleSize = AdSize.LARGE_BANNER;
				}
				else if (placement.adGoogleSize.equals("medium_rectangle")) {
					googleSize = AdSize.MEDIUM_RECTANGLE;
				}
				adView.setAdSize(googleSize);
			}
			adView.setAdListener(new AdListener() {

				public void onAdLoaded() {
					super.onAdLoaded();
					view1.setVisibility(View.VISIBLE);
				};

				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					view1.setVisibility(View.GONE);
					tryFallback(view1);
				};

				public void onAdClosed() {
					super.onAdClosed();
					view1.setVisibility(View.GONE);
					tryFallback(view1);
				};
			});
			adView.setVisibility(View.GONE);
			adView.setAdUnitId(placement.adGoogleUnitId);
			adView.loadAd(new AdRequest.Builder().build());
		}
		catch (Throwable th) {
			adView = null;
		}
		return adView;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ListingAds)) return false;

		ListingAds that = (ListingAds) o;

		// Two instances are equal when their placements match in order and their common extras
		// match.
		if (!Arrays.equals(aPlacements, that.aPlacements)) return false;
		if (!extras.equals(that.extras)) return false;

		return true;
	}

	/**
	 * Placeholder children match none of the ad types and are skipped; SAS views receive the
	 * "start" message instead of a resume call.
	 */
	public static void resume(View view) {
		Log.d("ADS", "resume(...)");
		if (view instanceof Container && ((Container) view).getChildCount() > 0) {
			final Container vg = (Container) view;
			final int cc = ((Container) view).getChildCount();
			for (int idx = 0; idx < cc; idx++) {
				final View v = vg.getChildAt(idx);
				if (v instanceof AdView) {
					((AdView) v).resume();
				}
				else if (v instanceof PublisherAdView) {
					((PublisherAdView) v).resume();
				}
				else if (v instanceof SASAdView) {
					((SASAdView) v).sendMessageToWebView("start");
				}
			}
		}
	}

	/**
	 * Mirrors resume: Google and publisher views are paused, and SAS views receive the "stop"
	 * message.
	 */
	public static void pause(View view) {
		Log.d("ADS", "pause(...)");
		if (view instanceof Container && ((Container) view).getChildCount() > 0) {
			final Container vg = (Container) view;
			final int cc = ((Container) view).getChildCount();
			for (int idx = 0; idx < cc; idx++) {
				final View v = vg.getChildAt(idx);
				if (v instanceof AdView) {
					((AdView) v).pause();
				}
				else if (v instanceof PublisherAdView) {
					((PublisherAdView) v).pause();
				}
				else if (v instanceof SASAdView) {
					((SASAdView) v).sendMessageToWebView("stop");
				}
			}
		}
	}

	/**
	 * Destroys every ad child but leaves the children attached to the container.
	 */
	public static void destroy(View view) {
		Log.d("ADS", "destroy(...)");
		if (view instanceof Container && ((Container) view).getChildCount() > 0) {
			final Container vg = (Container) view;
			final int cc = ((Container) view).getChildCount();
			for (int idx = 0; idx < cc; idx++) {
				final View v = vg.getChildAt(idx);
				if (v instanceof AdView) {
					((AdView) v).destroy();
				}
				else if (v instanceof PublisherAdView) {
					((PublisherAdView) v).destroy();
				}
				else if (v instanceof SASAdView) {
					((SASAdView) v).onDestroy();
				}
			}
		}
	}

	/**
	 * Returns the given view unchanged.
	 */
	public View updateView(View view) {
		return view;
	}

	/**
	 * createView touches views, so a call from another thread is posted to the container; passing
	 * the container makes createView continue from its stored impl level.
	 */
	private void fallback(final Container container) {
		Log.d("ADS", "fallback(...)");
		if (container.getContext().getMainLooper().getThread() != Thread.currentThread()) {
			container.post(new Runnable() {

				@Override
				public void run() {
					createView(container.getContext(), container.placement, container.pos, container.placeholder, container, -1);
				}
			});
		}
		else {
			createView(container.getContext(), container.placement, container.pos, container.placeholder, container, -1);
		}
	}

	/**
	 * Accepts either the Container or an ad view whose direct parent is one; an ad view not inside
	 * a Container is ignored.
	 */
	private void tryFallback(View view) {
		if (view != null) {
			if (view instanceof Container) {
				fallback((Container) view);
			}
			else if (view.getParent() instanceof Container) {
				fallback((Container) view.getParent());
			}
		}
	}

	/**
	 * Returns the PlacementHolder stored under the R.id.ads tag, or null when that tag holds
	 * anything else or nothing.
	 */
	private static PlacementHolder getHolder(View view) {
		Object tag = view.getTag(R.id.ads);
		if (tag instanceof PlacementHolder) {
			tag = (PlacementHolder) tag;
		}
		else {
			tag = null;
		}
		return (PlacementHolder) tag;
	}
	
	@SuppressWarnings("deprecation")
	private static void mapBackground(final View src, final View target) {
		final Drawable background = src.getBackground();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setBackground_JellyBean(target, background);
		}
		else {
			target.setBackgroundDrawable(background);
		}
	}

	/**
	 * Kept as a separate method so the API 16 call sits apart from code that also runs on older
	 * versions.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void setBackground_JellyBean(final View view, final Drawable background) {
		view.setBackground(background);
	}

	/**
	 * Below API 11 layer types do not exist and the view is left unchanged.
	 */
	private static void setSoftwareLayer(View v) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setSoftwareLayer_Honeycomb(v);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void setSoftwareLayer_Honeycomb(View v) {
		v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Logs the sizes of a SAS view, its children and its Container after each global layout; any
	 * other view only logs an error.
	 */
	private static void observeAdView(final View view) {
		if (view instanceof SASAdView) {
			view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					Log.i("ADS", "SASView| w: " + view.getWidth() + " h: " + view.getHeight());
					if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
						for (int i = 0, j = ((ViewGroup) view).getChildCount(); i < j; i++) {
							View v = ((ViewGroup) view).getChildAt(i);
							// The cast through Object lets a View be tested against the
							// SASAdElement type.
							if ((Object) v instanceof SASAdElement) {
								int sasH = ((SASAdElement) (Object) v).getPortraitHeight();
								int sasW = ((SASAdElement) (Object) v).getPortraitWidth();
								Log.i("ADS", "Element: w: " + sasW + " h: " + sasH);
							}
							else if (v instanceof View) {
								int cH = v.getHeight();
								int cW = v.getWidth();
								Log.i("ADS", "Child " + (i + 1) + ": w: " + cW + " h: " + cH);
							}
						}
					}
					if (view.getParent() instanceof Container) {
						int cH = ((Container) view.getParent()).getHeight();
						int cW = ((Container) view.getParent()).getWidth();
						Log.i("ADS", "Container: w: " + cW + " h: " + cH);
					}
				}
			});
		}
		else {
			Log.e("ADS", "No View!");
		}
	}
}
