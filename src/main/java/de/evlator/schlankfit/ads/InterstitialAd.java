/*
 * Loads and shows one full-screen interstitial per Handle, trying the SAS view first and falling
 * back to a Google AdMob or a publisher interstitial when SAS is not configured or fails to load.
 * InterstitialAd holds the ad identifiers and creates Handles. Each Handle runs the load, reports
 * its progress as a State to one optional listener, and releases its ad objects in remove().
 * Google and publisher ads are shown as soon as they load. Shared preferences record when an
 * interstitial was last opened and whether a click is stored, and canShowInterstitial reads them
 * to decide whether another one may be shown.
 */
package de.evlator.schlankfit.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import de.evlator.schlankfit.MainActivity;
import de.evlator.schlankfit.util.Helper;
import de.evlator.schlankfit.util.Log;

import java.util.Collections;
import java.util.Map;

public class InterstitialAd extends AbstractAd {

	private static final String PREF_INTERSTITIAL = "preference_interstitial";
	private static final String PROP_INTERSTITIAL_SHOWN = "property_interstitial_shown";
	private static final String PROP_INTERSTITIAL_CLICK = "property_interstitial_click";
	/**
	 * Added to the current second count in canShowInterstitial; at zero, the check compares the
	 * stored timestamp with the present time alone.
	 */
	private static final int INTERSTITIAL_TIMEOUT = 0;


	/**
	 * Handle progress: one LOADING value per ad source, READY once the ad has loaded (SAS) or
	 * opened (Google, publisher), DONE after it is hidden or closed or the user leaves the app,
	 * and FAILED when no source can deliver an ad.
	 */
	public static enum State {
		NONE,
		LOADING_SAS,
		LOADING_GOOGLE,
		LOADING_PUBLISHER_AD,
		FAILED,
		READY,
		DONE
	}


	public static interface OnHandleStateChangedListener {

		public void onHandleStateChanged(State state);
	}


	/**
	 * Drives one load-and-show attempt; the Handle is passed to the SAS view as both response
	 * handler and state listener, while Google and publisher ads get anonymous listeners that call
	 * back into it.
	 */
	public final class Handle implements SASAdView.AdResponseHandler, SASAdView.OnStateChangeListener {

		View mInterstitial;
		OnHandleStateChangedListener mListener;
		State mState = State.NONE;
		/**
		 * When true, SAS is skipped and loading starts with the fallback networks.
		 */
		boolean mOnlyFallback = false;
		InterstitialAd mIAdInfo;
		/**
		 * Passed to the preference helpers from callbacks; adLoadingFailed casts it to
		 * MainActivity to reach the UI thread, so it must be that activity whenever a SAS load can
		 * fail.
		 */
		Context mContext;
		private com.google.android.gms.ads.InterstitialAd aGoogleAdmobInterstitialAd;
		private AdRequest adRequest;
		private PublisherInterstitialAd aPublisherInterstitialAd;
		private PublisherAdRequest aPublisherAdRequest;


		private Handle(Context ctx, InterstitialAd adInfo, boolean onlyFallback) {
			mIAdInfo = adInfo;
			mOnlyFallback = onlyFallback;
			mContext = ctx;
		}


		/**
		 * Call setListener first: setState notifies synchronously, so a listener attached later
		 * misses the LOADING or FAILED change made here.
		 */
		public void createInterstitial(Context ctx) {

			if (mOnlyFallback) {
				onFallback(ctx);
			}
			else {
				onSASInterstitialAd(ctx);
			}
		}


		public void setListener(OnHandleStateChangedListener listener) {
			mListener = listener;
		}


		/**
		 * The listener is notified only on a real change, so READY reported twice stays one
		 * callback; the listener runs while this method holds the Handle's lock.
		 */
		private synchronized void setState(State state) {

			if (mState != state) {
				mState = state;
				if (mListener != null) {
					mListener.onHandleStateChanged(state);
				}
			}
		}


		/**
		 * Google is preferred when both IDs are set; the publisher ad is tried only when the
		 * Google ID is null.
		 */
		private void onFallback(Context ctx) {

			if (mIAdInfo != null) {
				if (mIAdInfo.mGoogleAdUnitId != null) {
					createGoogleInterstitialAd(ctx);
				} else if (mIAdInfo.mPublisherAdUnitId != null) {
					createPublisherInterstitialAd(ctx);
				}
			}

			// Each create method assigns its field only after loadAd returns without throwing, so
			// a missing ID or an exception during setup leaves both fields null and ends in
			// FAILED.
			if (this.aGoogleAdmobInterstitialAd == null && this.aPublisherInterstitialAd == null) {
				setState(State.FAILED);
			}
		}


		private void onSASInterstitialAd(Context ctx) {

			Log.d("INTERSTITIAL","onSASInterstitialAd(...)");
			mInterstitial = createSASInterstitialAd(ctx, this, this);

			// A null view means the SAS values were missing or not numeric, so no SAS load is
			// running.
			if (mInterstitial == null) {
				if (mIAdInfo.hasFallback()) {
					onFallback(ctx);
				}
				else {
					setState(State.FAILED);
				}
			}
			else {
				// The outcome of the load arrives later through adLoadingCompleted or
				// adLoadingFailed.
				setState(State.LOADING_SAS);
			}
		}


		private void createPublisherInterstitialAd(Context ctx) {
			Log.d("INTERSTITIAL","createPublisherInterstitialAd(...) adUnitId: " +mIAdInfo.mPublisherAdUnitId);
			if (mIAdInfo != null && mIAdInfo.mPublisherAdUnitId != null) {
				try {
					final PublisherInterstitialAd interstitialAd = new PublisherInterstitialAd(ctx.getApplicationContext());
					interstitialAd.setAdUnitId(mIAdInfo.mPublisherAdUnitId);
					// Every terminal callback calls remove() before setting the state, so
					// listeners receive DONE or FAILED only after the ad objects are released.
					interstitialAd.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							super.onAdClosed();
							Log.d("INTERSTITIAL","publisherAd onAdClosed(...)");
							Handle.this.remove();
							setState(State.DONE);
						}

						@Override
						public void onAdFailedToLoad(int errorCode) {
							super.onAdFailedToLoad(errorCode);
							String error = "Unknown Error occurred";
							// Maps the SDK error code to a log text; codes not listed keep the
							// generic message.
							switch ( errorCode ) {
								case AdRequest.ERROR_CODE_INTERNAL_ERROR: error = "Internal Error"; break;
								case AdRequest.ERROR_CODE_NETWORK_ERROR : error = "Network Error"; break;
								case AdRequest.ERROR_CODE_NO_FILL :       error = "No Fill"; break;
								case AdRequest.ERROR_CODE_INVALID_REQUEST:error = "Invalid Request"; break;
							}
							Log.e("INTERSTITIAL","publisherAd onAdFailedToLoad(...) error: " +error);
							Handle.this.remove();
							setState(State.FAILED);
						}

						@Override
						public void onAdLeftApplication() {
							super.onAdLeftApplication();
							Log.d("INTERSTITIAL","publisherAd onAdLeftApplication(...)");
							Handle.this.remove();
							setState(State.DONE);
						}

						@Override
						public void onAdOpened() {
							super.onAdOpened();
							Log.d("INTERSTITIAL","publisherAd onAdOpened(...)");
							// Opening stores the shown time and removes any stored click, which
							// keeps canShowInterstitial false until a new click is recorded.
							setPreferenceInterstitialState(mContext,true);
							setPreferenceInterstitialClick(mContext,false);
							setState(State.READY);
						}

						@Override
						public void onAdLoaded() {
							super.onAdLoaded();
							Log.d("INTERSTITIAL","publisherAd onAdLoaded(...)");
							// The null check skips showing once remove() has cleared the field.
							if (aPublisherInterstitialAd != null) {
								try {
									// Shown right after loading; READY is set later by onAdOpened,
									// not by the load.
									aPublisherInterstitialAd.show();
								}
								catch (Throwable e) {
									Log.e(this, e);
									Handle.this.remove();
									setState(State.FAILED);
								}
							}
						}
					});

					this.aPublisherAdRequest = new PublisherAdRequest.Builder()
							.addTestDevice("4EC7DFC36103DFF9A3C08FA83427844B")
							.build();
					interstitialAd.loadAd(this.aPublisherAdRequest);
					aPublisherInterstitialAd =interstitialAd;
					setState(State.LOADING_PUBLISHER_AD);
					Log.d("INTERSTITIAL","publisherAd request interstitial");
				}
				catch (Throwable e ) {
					// No state is set here; onFallback, the only caller, then finds the field
					// still null and sets FAILED.
					Log.e(this, e);
					Handle.this.remove();
				}
			}
			else {
				Log.e("INTERSTITIAL","Missing adUnitId! End here");
			}
		}

		private void createGoogleInterstitialAd(Context ctx) {
			Log.d("INTERSTITIAL","createGoogleInterstitialAd(...) googleId: " +mIAdInfo.mGoogleAdUnitId);
			if (mIAdInfo != null && mIAdInfo.mGoogleAdUnitId != null) {
				try {
					final com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(ctx.getApplicationContext());
					interstitialAd.setAdUnitId(mIAdInfo.mGoogleAdUnitId);
					// Same contract as the publisher listener: show on load, READY on open, DONE
					// on close or on leaving the app, FAILED on a load error, with each terminal
					// event preceded by remove().
					interstitialAd.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							super.onAdClosed();
							Log.d("INTERSTITIAL","google onAdClosed(...)");
							Handle.this.remove();
							setState(State.DONE);
						}

						@Override
						public void onAdFailedToLoad(int errorCode) {
							super.onAdFailedToLoad(errorCode);
							String error = "Unknown Error occurred";
							switch ( errorCode ) {
								case AdRequest.ERROR_CODE_INTERNAL_ERROR: error = "Internal Error"; break;
								case AdRequest.ERROR_CODE_NETWORK_ERROR : error = "Network Error"; break;
								case AdRequest.ERROR_CODE_NO_FILL :       error = "No Fill"; break;
								case AdRequest.ERROR_CODE_INVALID_REQUEST:error = "Invalid Request"; break;
							}
							Log.e("INTERSTITIAL","google onAdFailedToLoad(...) error: " +error);
							Handle.this.remove();
							setState(State.FAILED);
						}

						@Override
						public void onAdLeftApplication() {
							super.onAdLeftApplication();
							Log.d("INTERSTITIAL","google onAdLeftApplication(...)");
							Handle.this.remove();
							setState(State.DONE);
						}

						@Override
						public void onAdOpened() {
							super.onAdOpened();
							Log.d("INTERSTITIAL","google onAdOpened(...)");
							setPreferenceInterstitialState(mContext,true);
							setPreferenceInterstitialClick(mContext,false);
							setState(State.READY);
						}

						@Override
						public void onAdLoaded() {
							super.onAdLoaded();
							Log.d("INTERSTITIAL","google onAdLoaded(...)");
							if (aGoogleAdmobInterstitialAd != null) {
								try {
									aGoogleAdmobInterstitialAd.show();
								}
								catch (Throwable e) {
									Log.e(this, e);
									Handle.this.remove();
									setState(State.FAILED);
								}
							}
						}
					});

					this.adRequest = new AdRequest.Builder()
							.addTestDevice("4EC7DFC36103DFF9A3C08FA83427844B")
							.build();
					interstitialAd.loadAd(this.adRequest);
					aGoogleAdmobInterstitialAd=interstitialAd;
					setState(State.LOADING_GOOGLE);
					Log.d("INTERSTITIAL","google request interstitial");
				}
				catch (Throwable e ) {
					// As with the publisher ad, onFallback turns the still-null field into FAILED.
					Log.e(this, e);
					Handle.this.remove();
				}
			}
			else {
				Log.e("INTERSTITIAL","Missing GoogleAdUnitId! End here");
			}
		}


		/**
		 * Creates the SAS interstitial view and starts loading an ad.
		 *
		 * @param ctx                   Context
		 * @param adResponseHandler     The specific response handler associated with this call.
		 * @param adStateChangeListener Listener for state changes of the ad view.
		 */
		private View createSASInterstitialAd(
				Context ctx,
				SASAdView.AdResponseHandler adResponseHandler,
				SASAdView.OnStateChangeListener adStateChangeListener) {

			View v = null;
			// All three SAS values must be present, and the site and format IDs must parse as
			// decimal integers: for example "1234" gives 1234, while "12a" logs the error and
			// returns null.
			if (mIAdInfo != null && mIAdInfo.mSiteId != null && mIAdInfo.mFormatId != null && mIAdInfo.mPageName != null) {
				Log.d("INTERSTITIAL","createSASInterstitialAd(...) siteId: "+mIAdInfo.mSiteId +" formatId: " +mIAdInfo.mFormatId+ " pageName: " +mIAdInfo.mPageName);

				int siteId, formatId;
				try {
					siteId = Integer.parseInt(mIAdInfo.mSiteId);
					formatId = Integer.parseInt(mIAdInfo.mFormatId);
				}
				catch (NumberFormatException e) {
					Log.e("INTERSTITIAL",e.getMessage());
					return v;
				}

				SASInterstitialView interstitialView = new SASInterstitialView(ctx);
				// Loading starts here, and its result comes back through adResponseHandler; the
				// state listener is attached right after.
				interstitialView.loadAd(siteId, mIAdInfo.mPageName, formatId, true, "", adResponseHandler);
				interstitialView.addStateChangeListener(adStateChangeListener);

				v = interstitialView;
			}
			else {
				Log.e("INTERSTITIAL","Missing SAS Info! End here");
			}
			return v;
		}


		/**
		 * Only SAS views receive the stop and start messages; Google and publisher interstitials
		 * are not affected by pause or resume.
		 */
		public void pause() {

			Log.d("INTERSTITIAL","pause(...)");
			if (mInterstitial instanceof SASAdView) {
				((SASAdView)mInterstitial).sendMessageToWebView("stop");
			}
		}


		public void resume() {
			Log.d("INTERSTITIAL","resume(...)");
			if (mInterstitial instanceof SASAdView) {
				((SASAdView)mInterstitial).sendMessageToWebView("start");
			}
		}


		/**
		 * Releases whichever ad objects exist and nulls their fields, skipping those already null,
		 * so repeated calls do no further work; mState is left unchanged.
		 */
		public void remove() {
			Log.d("INTERSTITIAL","remove(...)");
			if (mInterstitial instanceof SASAdView) {
				((SASAdView)mInterstitial).onDestroy();
				mInterstitial = null;
			}

			if(this.aGoogleAdmobInterstitialAd != null) {
				try {
					// The listener is detached before the reference is dropped; an exception here
					// is only logged so the rest of the teardown still runs.
					this.aGoogleAdmobInterstitialAd.setAdListener(null);
				}
				catch (Throwable e) {
					Log.e(this, e);
				}

				this.aGoogleAdmobInterstitialAd = null;
			}

			if(this.aPublisherInterstitialAd != null) {
				try {
					this.aPublisherInterstitialAd.setAdListener(null);
				}
				catch (Throwable e) {
					Log.e(this, e);
				}
				this.aPublisherInterstitialAd = null;
			}
		}


		@Override
		public void adLoadingCompleted(SASAdElement adElement) {

			Log.d("INTERSTITIAL","SAS Loading InterstitialAd finished");
			// For SAS, READY means the ad has finished loading; DONE follows when the view reports
			// HIDDEN.
			setState(State.READY);
		}

		@Override
		public void adLoadingFailed(Exception e) {

			Log.e("INTERSTITIAL","SAS Loading Ad failed: " +e.getMessage());
			// Falls back only while the SAS load is still the current attempt; a new thread posts
			// the cleanup and fallback to the UI thread through MainActivity.
			if (mState == State.LOADING_SAS) {
				new Thread() {
					@Override
					public void run() {

						((MainActivity)mContext).runOnUiThread(
							new Runnable() {
								@Override
								public void run() {
									Handle.this.remove();
									// hasFallback is not checked here: without Google or publisher
									// IDs, onFallback creates nothing and sets FAILED.
									onFallback(mContext);
								}
							}
						);
					}
				}.start();
			}
		}

		@Override
		public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {

			// Only EXPANDED and HIDDEN change any state; the type name is used only for the log.
			String newType = "UNKNOWN";
			switch (stateChangeEvent.getType()) {
				case SASAdView.StateChangeEvent.VIEW_DEFAULT:
					newType = "DEFAULT";
					break;
				case SASAdView.StateChangeEvent.VIEW_EXPANDED:
					newType = "EXPANDED";
					// Expansion counts as the ad being shown: it stores the time and clears the
					// click, just as onAdOpened does for the other sources.
					InterstitialAd.setPreferenceInterstitialState(mContext, true);
					InterstitialAd.setPreferenceInterstitialClick(mContext, false);
					break;
				case SASAdView.StateChangeEvent.VIEW_RESIZED:
					newType = "RESIZED";
					break;
				case SASAdView.StateChangeEvent.VIEW_HIDDEN:
					newType = "HIDDEN";
					// HIDDEN ends the Handle only after a completed load; hidden events in any
					// other state are ignored.
					if (mState == State.READY) {
						setState(State.DONE);
					}
					break;
			}
			Log.d("INTERSTITIAL","SAS New state: " +newType);
		}
	}


	private String mSiteId;
	private String mFormatId;
	private String mPageName;
	private String mGoogleAdUnitId;
	private String mPublisherAdUnitId;
	private Map<String, String> mAdExtras;


	public InterstitialAd(Context ctx, String siteId, String formatId,
						  String pageName, String googleAdUnitId,
						  String publisherAdUnitId, Map<String,String> adExtras) {
		super(ctx);

		// Only the constructor assigns mAdExtras, and this replacement keeps it from ever being
		// null.
		if (adExtras == null) {
			//noinspection unchecked
			adExtras = Collections.emptyMap();
		}

		mSiteId = siteId;
		mFormatId = formatId;
		mPageName = pageName;
		mGoogleAdUnitId = googleAdUnitId;
		mPublisherAdUnitId = publisherAdUnitId;
		mAdExtras = adExtras;
	}


	@Override
	public boolean equals(Object o) {

		if (this == o) return true;
		if (!(o instanceof InterstitialAd)) return false;

		InterstitialAd that = (InterstitialAd) o;
		// IDs are compared by value through Helper.equals, but the extras maps by reference, so
		// two instances match only when they share one map object; two null arguments both become
		// the same shared empty map.
		return Helper.equals(mSiteId, that.mSiteId) && Helper.equals(mFormatId, that.mFormatId)
				&& Helper.equals(mPageName, that.mPageName)
				&& Helper.equals(mGoogleAdUnitId, that.mGoogleAdUnitId)
				&& Helper.equals(mPublisherAdUnitId,that.mPublisherAdUnitId)
				&& mAdExtras ==that.mAdExtras;
	}


	/**
	 * True when either fallback ID is set; onSASInterstitialAd checks it when the SAS view cannot
	 * be created.
	 */
	public boolean hasFallback() {
		return mGoogleAdUnitId != null || mPublisherAdUnitId != null;
	}


	/**
	 * Each call returns a new Handle bound to this configuration; onlyFallback set to true skips
	 * SAS.
	 */
	public Handle createHandle(Context ctx, boolean onlyFallback) {
		return new Handle(ctx, this, onlyFallback);
	}


	public static boolean canShowInterstitial(Context ctx) {

		SharedPreferences prefs = ctx.getSharedPreferences(PREF_INTERSTITIAL, Context.MODE_PRIVATE);
		// Seconds since the epoch, cast to int to match the stored values.
		int now = (int)(System.currentTimeMillis() / 1000);

		// timeout between interstitials
		if (prefs.getInt(PROP_INTERSTITIAL_SHOWN, -1) < now + INTERSTITIAL_TIMEOUT) {

			// only when a click has been recorded
			if (prefs.contains(PROP_INTERSTITIAL_CLICK)) {
				// Example: if no interstitial was ever opened, the stored time defaults to -1,
				// which is below now, so the answer depends only on whether a click key exists.
				// After an open at second T, the check is T < now, which holds from the next
				// second on, but onAdOpened also removed the click, so the result stays false
				// until a click is stored again.
				return true;
			}
		}

		return false;
	}


	public static void setPreferenceInterstitialState(Context ctx, boolean shown) {

		SharedPreferences prefs = ctx.getSharedPreferences(PREF_INTERSTITIAL, Context.MODE_PRIVATE);

		if (shown) {
			int now = (int)(System.currentTimeMillis() / 1000);
			// commit() writes synchronously and returns only after the change has been saved.
			prefs.edit().putInt(PROP_INTERSTITIAL_SHOWN, now).commit();
		}
		else if (prefs.contains(PROP_INTERSTITIAL_SHOWN)) {
			// The key is removed only when it exists, so no edit is made otherwise.
			prefs.edit().remove(PROP_INTERSTITIAL_SHOWN).commit();
		}
	}


	public static void setPreferenceInterstitialClick(Context ctx, boolean set) {

		SharedPreferences prefs = ctx.getSharedPreferences(PREF_INTERSTITIAL, Context.MODE_PRIVATE);

		if (set) {
			int now = (int)(System.currentTimeMillis() / 1000);
			// canShowInterstitial only checks whether this key exists; the stored time itself is
			// never read.
			prefs.edit().putInt(PROP_INTERSTITIAL_CLICK, now).commit();
		}
		else if (prefs.contains(PROP_INTERSTITIAL_CLICK)) {
			prefs.edit().remove(PROP_INTERSTITIAL_CLICK).commit();
		}
	}
}
