/*
 * Base fragment that shows at most one ad view in a top container and one in a bottom container,
 * taken from the ListingAds object picked by setAds, and ties them to the fragment lifecycle.
 * onStart acts on the scroll container stored by setAdContainer. For a ScrollView it requests both
 * ads at once. For a ListView it requests each ad from scroll callbacks, once the list top or
 * bottom is visible and that slot is empty. onPause and onResume forward to the first child of
 * each container, and onStop destroys the ads and detaches the scroll listener. Ads reporting
 * READY make a list-backed fragment refresh its adapter on the main thread.
 */
package de.evlator.schlankfit;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import de.evlator.schlankfit.ads.ListingAds;

public abstract class AdFragment extends Fragment implements ListingAds.IOnAdStateChangeListener
{
	/**
	 * AD_VIEW_NUM is the enum's count entry, not a screen, so it leaves aAds as it was. Any other
	 * value looks up the application-wide ListingAds, which is null when the application context
	 * is not this Application.
	 */
	protected void setAds(Application.AD_VIEWS _adView)
	{
		if (_adView != Application.AD_VIEWS.AD_VIEW_NUM) {
			aAds = Application.getAdsByView(getContext(), _adView);
		}
	}

	/**
	 * Only ViewGroup arguments replace the top and bottom containers, and only a non-null view
	 * replaces the scroll container. Anything else keeps the earlier value, so one slot can be
	 * changed alone.
	 */
	protected void setAdContainer(View _adContainerTop, View _adContainerBottom, View _adsScrollContainer)
	{
		if (_adContainerTop instanceof ViewGroup) {
			mAdContainerTop = (ViewGroup)_adContainerTop;
		}
		if (_adContainerBottom instanceof ViewGroup) {
			mAdContainerBottom = (ViewGroup)_adContainerBottom;
		}
		if (_adsScrollContainer != null) {
			mAdsScrollContainer = _adsScrollContainer;
		}
	}
	
	/**
	 * An id of -1 skips that slot. An id with no match stores null. A match that is not a
	 * ViewGroup makes the cast throw, which is printed and leaves the field unchanged. The scroll
	 * container is stored uncast, but only a ScrollView or ListView gets scroll handling.
	 */
	protected void setAdContainer(View _view, int _idAdContainerTop, int _idAdContainerBottom, int _idAdsScrollContainer)
	{
		if (_view != null) {
			if (_idAdContainerTop != -1) {
				try {
					mAdContainerTop = (ViewGroup)_view.findViewById(_idAdContainerTop);
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
			}
			if (_idAdContainerBottom != -1) {
				try {
					mAdContainerBottom = (ViewGroup)_view.findViewById(_idAdContainerBottom);
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
			}
			if (_idAdsScrollContainer != -1) {
				mAdsScrollContainer = _view.findViewById(_idAdsScrollContainer);
			}
		}
	}
	
	@Override
	public void onPause()
	{
		// Ads are paused before super.onPause, the reverse of onResume, where they resume only
		// after super.onResume has run.
		pauseAds();
		super.onPause();
	}

	/**
	 * Only the first child of each container is treated as the ad, matching the single view the
	 * request methods add.
	 */
	protected void pauseAds()
	{
		if (mAdContainerBottom != null && mAdContainerBottom.getChildCount() > 0) {
			ListingAds.pause(mAdContainerBottom.getChildAt(0));
		}
		if (mAdContainerTop != null && mAdContainerTop.getChildCount() > 0) {
			ListingAds.pause(mAdContainerTop.getChildAt(0));
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		resumeAds();
	}

	protected void resumeAds()
	{
		if (mAdContainerBottom != null && mAdContainerBottom.getChildCount() > 0) {
			ListingAds.resume(mAdContainerBottom.getChildAt(0));
		}
		if (mAdContainerTop != null && mAdContainerTop.getChildCount() > 0) {
			ListingAds.resume(mAdContainerTop.getChildAt(0));
		}
	}

	@Override
	public void onStop()
	{
		clearAds();
		// mListener is built once and kept, so this removes the same instance onStart registered.
		if (mAdsScrollContainer instanceof android.widget.ScrollView) {
			mAdsScrollContainer.getViewTreeObserver().removeOnScrollChangedListener(mListener);
		} else if (mAdsScrollContainer instanceof ListView) {
			((ListView)mAdsScrollContainer).setOnScrollListener(null);
		}

		super.onStop();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		if (mAdsScrollContainer instanceof android.widget.ScrollView) {
			if (mListener == null) {
				// register generic listener
				mListener = new ViewTreeObserver.OnScrollChangedListener()
				{
					@Override
					public void onScrollChanged()
					{
						int scrollX = mAdsScrollContainer.getScrollX();
						int scrollY = mAdsScrollContainer.getScrollY();
						// scrollMax is the height of the ScrollView's single child, i.e. the full
						// content height; the list-only arguments are passed as -1.
						int scrollMax = ((android.widget.ScrollView)mAdsScrollContainer).getChildAt( 0 ).getHeight();

						onScrollChangedCompat( mAdsScrollContainer, scrollX, scrollY, scrollMax, -1, -1, -1 );
					}
				};
			}
			// attach listener
			mAdsScrollContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					// The layout listener removes itself on its first call, so the scroll listener
					// is added once, after the next layout pass.
					mAdsScrollContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					mAdsScrollContainer.getViewTreeObserver().addOnScrollChangedListener(mListener);
				}
			});
			
			// If the container has not been laid out yet its width is 0, so the ads are requested
			// with -1 as width.
			requestAds();
		} else if (mAdsScrollContainer instanceof ListView) {
			((ListView)mAdsScrollContainer).setOnScrollListener(new ListView.OnScrollListener()
			{
				@Override public void onScrollStateChanged(AbsListView view, int scrollState) {}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
				{
					// Only the list arguments are filled here. A ListView gets no upfront
					// requestAds; its ads come only from these callbacks.
					onScrollChangedCompat( mAdsScrollContainer, -1, -1, -1, firstVisibleItem, visibleItemCount, totalItemCount );
				}
			});
		}
	}

	protected void clearAds()
	{
		clearBottomAd();
		clearTopAd();
	}

	/**
	 * Destroys the first child, removes every child, and resets mAdViewBottom to null, the state
	 * onScrollChangedCompat checks before requesting again.
	 */
	private void clearBottomAd() {
		if (mAdContainerBottom != null && mAdContainerBottom.getChildCount() > 0) {
			ListingAds.destroy(mAdContainerBottom.getChildAt(0));
			mAdContainerBottom.removeAllViewsInLayout();
			mAdViewBottom = null;
		}
	}

	private void clearTopAd() {
		if (mAdContainerTop != null && mAdContainerTop.getChildCount() > 0) {
			ListingAds.destroy(mAdContainerTop.getChildAt(0));
			mAdContainerTop.removeAllViewsInLayout();
			mAdViewTop = null;
		}
	}
	
	protected void requestAds()
	{
		requestAdBottom();
		requestAdTop();		
	}

	private void requestAdBottom() {
		// Clearing first keeps at most one ad in the container; when aAds or the container is
		// null, this clear is all that happens.
		clearBottomAd();

		if (aAds != null && mAdContainerBottom != null) {
			// create first Bottom
			int containerWidth = -1;
			if (mAdsScrollContainer != null) {
				containerWidth = mAdsScrollContainer.getWidth();
			}
			// The width passed is the container width minus the horizontal padding of both
			// containers, e.g. 1080 - (16 + 16 + 8 + 8) = 1032. A result of 0 or less is passed as
			// -1.
			if (containerWidth > 0) {
				containerWidth -= (mAdsScrollContainer.getPaddingLeft() + mAdsScrollContainer.getPaddingRight() + 
						mAdContainerBottom.getPaddingRight() + mAdContainerBottom.getPaddingLeft());
			}
			
			// create new AdEntry
			View view = aAds.getViewSimple(getContext(), true, mAdPlaceholderBottom, (containerWidth > 0 ? containerWidth : -1));
			// mAdViewBottom stays null when no view comes back, so a ListView retries on a later
			// scroll.
			if (view != null) {
				mAdViewBottom = view;
				mAdContainerBottom.addView(view);
			}
			// Registering this fragment routes the ad's state changes to onAdStateChanged.
			if (mAdViewBottom instanceof ListingAds.Container) {
				((ListingAds.Container)mAdViewBottom).setOnStateChangeListener(this);
			}
		}
	}

	/**
	 * Same steps as requestAdBottom, with false as the second argument and the top placeholder.
	 */
	private void requestAdTop() {
		clearTopAd();

		if (aAds != null && mAdContainerTop != null) {
			// create first Top
			int containerWidth = -1;
			if (mAdsScrollContainer != null) {
				containerWidth = mAdsScrollContainer.getWidth();
			}
			if (containerWidth > 0) {
				containerWidth -= (mAdsScrollContainer.getPaddingLeft() + mAdsScrollContainer.getPaddingRight() +
						mAdContainerTop.getPaddingRight() + mAdContainerTop.getPaddingLeft());
			}
			
			// create new AdEntry
			View view = aAds.getViewSimple(getContext(), false, mAdPlaceholderTop, (containerWidth > 0 ? containerWidth : -1));
			if (view != null) {
				mAdViewTop = view;
				mAdContainerTop.addView(view);
			}
			if (mAdViewTop instanceof ListingAds.Container) {
				((ListingAds.Container)mAdViewTop).setOnStateChangeListener(this);
			}
		}
	}
	
	/**
	 * Placeholders are read at each request, so set them before the ad is requested.
	 */
	protected void setAdPlaceholderTop(ListingAds.Placeholder _ph)
	{
		mAdPlaceholderTop = _ph;
	}
	protected void setAdPlaceholderBottom(ListingAds.Placeholder _ph)
	{
		mAdPlaceholderBottom = _ph;
	}

	/**
	 * The base version reacts only to a ListView with visible rows. The top ad is requested when
	 * row 0 is visible, the list has a header and the top slot is empty. The bottom ad is
	 * requested when the last row is visible, e.g. first 12 + 8 visible = 20 items, and the bottom
	 * slot is empty.
	 */
	protected void onScrollChangedCompat(View _view, int _scrollX, int _scrollY, int _scrollMax,
			int _firstVisibleItem, int _countVisibleItems, int _itemCount)
	{
		if (_view instanceof ListView) {
			// _view is a ListView
			if (_countVisibleItems > 0) {
				// check if top ad is visible
				if ((_firstVisibleItem == 0) && ((ListView)_view).getHeaderViewsCount() > 0 &&  (mAdContainerTop != null && mAdViewTop == null)) {
					// show PT Ad
					requestAdTop();
				}

				// check if bottom ad is visible
				if (  ( _firstVisibleItem + _countVisibleItems ) == _itemCount && ( mAdContainerBottom != null && mAdViewBottom == null )  ) {
					// show PT Ad
					requestAdBottom();
				}
			}
		}
	}

	@Override public void onAdStateChanged(ListingAds.Container container, ListingAds.State state)
	{
		// Only READY is handled. Off the main thread the refresh is posted to the root view.
		// Without a view, the update is dropped.
		switch (state) {
		case READY:
			if (Looper.getMainLooper().getThread() ==  Thread.currentThread()) {
				onAdStateChangedOnMainThread();
			} else {
				View root = getView();
				if (root != null) {
					root.post(new Runnable() {
						@Override
						public void run()
						{
			        		onAdStateChangedOnMainThread();
						}
					});
				}
			}
			break;
		}
	}
	
	/**
	 * Requests a view to be added to any list.
	 * 
	 * @return view to be added to the list.
	 */
	@Nullable
	public View requestListAdd()
	{
		View retView = null;
		// Returns null when setAds found no ads. pauseAds, resumeAds and clearAds never touch this
		// view, but its state changes still reach this fragment.
		if (aAds != null) {
			retView = aAds.getViewSimple(getContext(), false, mAdPlaceholderList);
			if (retView instanceof ListingAds.Container) {
				((ListingAds.Container)retView).setOnStateChangeListener(this);
			}
		}
		return retView;
	}
	
	private void onAdStateChangedOnMainThread()
	{
		// The casts require the list's adapter to be a HeaderViewListAdapter wrapping a
		// BaseAdapter; notifying it makes the list rebind rows after an ad becomes ready.
		if (mAdsScrollContainer instanceof ListView) {
			((BaseAdapter)(((HeaderViewListAdapter)(((ListView)mAdsScrollContainer).getAdapter())).getWrappedAdapter())).notifyDataSetChanged();
		}
	}
	
	/**
	 * Each call inflates a fresh container with no parent. Any Throwable, including a missing
	 * context, is caught and gives null.
	 */
	public ViewGroup getAdContainer()
	{
		ViewGroup adContainer = null;
		try {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			adContainer = (ViewGroup)inflater.inflate( R.layout.list_item_ad_container, null );
		}
		catch (Throwable t) {
			t.printStackTrace();
		}

		return adContainer;
	}
	
	/**
	 * Set only by setAds; while null, no ad is ever requested or created.
	 */
	private ListingAds aAds = null;
	
	private ViewTreeObserver.OnScrollChangedListener mListener = null;
	private ViewGroup mAdContainerTop = null;
	private ViewGroup mAdContainerBottom = null;
	private View mAdsScrollContainer = null;
	/**
	 * Non-null while an ad sits in that container; null is the signal for onScrollChangedCompat to
	 * request one.
	 */
	private View mAdViewTop = null;
	private View mAdViewBottom = null;
	private ListingAds.Placeholder mAdPlaceholderTop = ListingAds.Placeholder.NONE;
	private ListingAds.Placeholder mAdPlaceholderBottom = ListingAds.Placeholder.NONE;
	private ListingAds.Placeholder mAdPlaceholderList = ListingAds.Placeholder.NONE;
}
