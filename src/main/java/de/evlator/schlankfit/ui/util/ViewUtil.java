/*
 * Static helpers for Android view trees: depth-first searches down a hierarchy by tag or class,
 * upward walks through parents by class, id or tag, replacing ViewStubs with their inflated
 * layout, and measuring views that have not been laid out yet. The downward searches visit the
 * root first, then recurse through ViewGroup children in child order. A view that matches is taken
 * as the result, and its own children are not searched. The measuring helpers turn layout sizes
 * into MeasureSpecs through prepareMeasureSpec before calling View.measure.
 */
package de.evlator.schlankfit.ui.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import de.evlator.schlankfit.ui.IViewMaxSize;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedList;

public class ViewUtil {
	/** Ein Listener der nix macht. */
	private static View.OnTouchListener aClickThroughEater = new View.OnTouchListener() {
		// Returning true marks every touch as handled, so a view carrying this listener swallows
		// its touches.
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};
	
	private ViewUtil() {
	}

	/**
	 * Tags are compared by identity, not equals. A null aTag returns null at once instead of
	 * matching views that have no tag.
	 */
	public static View findViewByTag(View aRootView, int aId, Object aTag) {
		if (aTag == null) {
			return null;
		} else if (aRootView.getTag(aId) != aTag) {
			if (aRootView instanceof ViewGroup) {
				int n = ((ViewGroup) aRootView).getChildCount();

				for (int i = 0; i < n; i++) {
					View t = findViewByTag(((ViewGroup) aRootView).getChildAt(i), aId, aTag);

					if (t != null) {
						return t;
					}
				}
			}

			return null;
		}

		return aRootView;
	}

	/**
	 * Returns the first instance of aClass in depth-first order, the root included, or null when
	 * none exists.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T findViewByClass(View aRootView, Class<T> aClass) {
		if (!aClass.isInstance(aRootView)) {
			if (aRootView instanceof ViewGroup) {
				int n = ((ViewGroup) aRootView).getChildCount();

				for (int i = 0; i < n; i++) {
					T t = findViewByClass(((ViewGroup) aRootView).getChildAt(i), aClass);

					if (t != null) {
						return t;
					}
				}
			}

			return null;
		}

		return (T) aRootView;
	}
	
	/**
	 * Collects matches in depth-first order and returns an empty list, never null, when nothing
	 * matches; views nested inside a matching view are not collected.
	 */
	public static <T> Collection<T> findViewsByClass(View aRootView, Class<T> aClass) {
	    LinkedList<T> views = new LinkedList<T>();
	    findViewsByClass(aRootView, aClass, views);
	    return views;
	}
	
	@SuppressWarnings("unchecked")
	private static <T> void findViewsByClass(View aRootView, Class<T> aClass, Collection<T> aViews) {
		if (aClass.isInstance(aRootView)) {
		    aViews.add((T) aRootView);
		} else if (aRootView instanceof ViewGroup) {
			int n = ((ViewGroup) aRootView).getChildCount();

			for (int i = 0; i < n; i++) {
				findViewsByClass(((ViewGroup) aRootView).getChildAt(i), aClass, aViews);
			}
		}
	}
	
	/**
	 * The walk starts at aRootView itself, so a matching start view is returned; null means
	 * neither it nor any ancestor is an instance.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T findParentViewByClass(View aRootView, Class<T> aClass) {
		View t = aRootView;

		while ((t != null) && (!aClass.isInstance(t))) {
			// The window root above the top view is no View, so the walk ends there.
			t = t.getParent() instanceof View ? (View) t.getParent() : null;
		}

		return (T) t;
	}

	/**
	 * Same upward walk, matching on id; the start view counts, and null comes back when no view on
	 * the path has aId.
	 */
	public static View findParentViewById(View aRootView, int aId) {
		View t = aRootView;

		while ((t != null) && (t.getId() != aId)) {
			t = t.getParent() instanceof View ? (View) t.getParent() : null;
		}

		return t;
	}

	/**
	 * Only views implementing IViewMaxSize receive values. A maxWidth or maxHeight missing from
	 * aSet is passed on as -1.
	 */
	public static void parseAttributes(View aView, AttributeSet aSet, int aStyleAttr) {
		if ((aSet == null) || (aView == null)) {
			return;
		}

		Context ctx = aView.getContext();

		if (aView instanceof IViewMaxSize) {
			// Indices into the TypedArray follow this array: 0 is maxWidth and 1 is maxHeight.
			int[] aAttrs = new int[]{android.R.attr.maxWidth, android.R.attr.maxHeight};

			// load attributes
			TypedArray ta = ctx.obtainStyledAttributes(aSet, aAttrs);

			((IViewMaxSize) aView).setMaxWidth(ta.getDimensionPixelSize(0, -1));
			((IViewMaxSize) aView).setMaxHeight(ta.getDimensionPixelSize(1, -1));

			// recycle attributes
			ta.recycle();
		}
	}

	/**
	 * Black shadow with a 4dp radius, offset 2dp right and 2dp down; at density 2 that is radius
	 * 8px and offset 4px.
	 */
	public static void enableShadow(TextView aView) {
		Context ctx = aView.getContext();
		float density = ctx.getResources().getDisplayMetrics().density;
		aView.setShadowLayer(4 * density, 2 * density, 2 * density, ctx.getResources().getColor(android.R.color.black));
	}

	/**
	 * Same shadow values, set on a Paint; aView only supplies the context for density and colour.
	 */
	public static void enableShadow(View aView, Paint aPaint) {
		Context ctx = aView.getContext();
		float density = ctx.getResources().getDisplayMetrics().density;
		aPaint.setShadowLayer(4 * density, 2 * density, 2 * density, ctx.getResources().getColor(android.R.color.black));
	}

	public static View findInflatedViewById(View aRootView, int aId) {
		return findInflatedViewById(aRootView, aId, null);
	}

	/**
	 * A ViewStub found under aId is inflated and the inflated view returned; any other view, or
	 * null, is returned unchanged.
	 */
	public static View findInflatedViewById(View aRootView, int aId, Adapter aAdapter) {
		View aView = aRootView.findViewById(aId);

		return mangleInflatedViewById(aView, aId, aAdapter);
	}

	public static View findInflatedViewById(Activity aActivity, int aId) {
		return findInflatedViewById(aActivity, aId, null);
	}

	public static View findInflatedViewById(Activity aActivity, int aId, Adapter aAdapter) {
		View aView = aActivity.findViewById(aId);

		return mangleInflatedViewById(aView, aId, aAdapter);
	}

	/**
	 * Moves the stub's visibility, background and id onto the inflated root, then attaches
	 * aAdapter. AdapterViews get it directly, any other view through a reflective setAdapter call
	 * whose failures are only printed.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private static View mangleInflatedViewById(View aView, int aId, Adapter aAdapter) {
		if (aView instanceof ViewStub) {
			// Visibility and background are read before inflate(), because the stub is replaced by
			// the inflated aView.
			int aVisibility = aView.getVisibility();
			Drawable aBackground = aView.getBackground();

			aView = ((ViewStub) aView).inflate();

			if (aView != null) {
				aView.setVisibility(aVisibility);
				if (aBackground != null) {
					aView.setBackgroundDrawable(aBackground);
				}

				// An id the inflated root already has is kept; otherwise it takes aId, so a later
				// findViewById(aId) finds it instead of the replaced stub.
				if (aView.getId() == View.NO_ID) {
					aView.setId(aId);
				}

				if (aAdapter != null) {
					if (aView instanceof AdapterView<?>) {
						((AdapterView) aView).setAdapter(aAdapter);
					} else {
						try {
							// getMethod finds only public methods whose parameter type equals the
							// adapter's runtime class exactly; anything else throws and is caught
							// below.
							Method aMethod = aView.getClass().getMethod("setAdapter", aAdapter.getClass());
							aMethod.invoke(aView, aAdapter);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return aView;
	}

	/**
	 * Tags are compared by identity; with a null aTag the first view on the path without a tag is
	 * returned.
	 */
	public static View findParentViewByTag(View aEntry, Object aTag) {
		View t = aEntry;

		while ((t != null) && (t.getTag() != aTag)) {
			t = t.getParent() instanceof View ? (View) t.getParent() : null;
		}

		return t;
	}

	/**
	 * A view not laid out yet reports height 0, so the last measured height is used instead; null
	 * yields 0.
	 */
	public static int getHeight(View aView) {
		int aHeight = 0;

		if (aView != null) {
			aHeight = aView.getHeight();

			if (aHeight <= 0) {
				aHeight = aView.getMeasuredHeight();
			}
		}

		return aHeight;
	}

	/**
	 * When there is no layout height, the view is measured against the given parent size first, so
	 * the measured height is current.
	 */
	public static int getHeight(View aView, int aLayoutWidth, int aLayoutHeight) {
		int aHeight = 0;

		if (aView != null) {
			aHeight = aView.getHeight();

			if (aHeight <= 0) {
				measure(aView, aLayoutWidth, aLayoutHeight);

				aHeight = aView.getMeasuredHeight();
			}
		}

		return aHeight;
	}

	/**
	 * Without layout params the view is measured as wrap_content in both directions.
	 */
	public static void measure(View aView, int aLayoutWidth, int aLayoutHeight) {
		ViewGroup.LayoutParams aParams = aView.getLayoutParams();
		if (aParams != null) {
			aView.measure(prepareMeasureSpec(aLayoutWidth, aParams.width), prepareMeasureSpec(aLayoutHeight, aParams.height));
		} else {
			aView.measure(prepareMeasureSpec(aLayoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT), prepareMeasureSpec(aLayoutHeight, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * For a parent size of 480: WRAP_CONTENT gives AT_MOST 480, MATCH_PARENT gives EXACTLY 480, a
	 * fixed 120 gives EXACTLY 120, and any other negative value gives UNSPECIFIED.
	 */
	public static int prepareMeasureSpec(int aSpecSize, int aLayoutSize) {
		int aSpecMode;

		if (aLayoutSize == ViewGroup.LayoutParams.WRAP_CONTENT) {
			aSpecMode = View.MeasureSpec.AT_MOST;
		} else if (aLayoutSize == ViewGroup.LayoutParams.MATCH_PARENT) {
			aSpecMode = View.MeasureSpec.EXACTLY;
		} else if (aLayoutSize >= 0) {
			aSpecMode = View.MeasureSpec.EXACTLY;
			aSpecSize = aLayoutSize;
		} else {
			aSpecSize = -1;
			aSpecMode = View.MeasureSpec.UNSPECIFIED;
		}

		return View.MeasureSpec.makeMeasureSpec(aSpecSize, aSpecMode);
	}

	public static View[] getViews(ViewGroup aParent) {
		return getViews(aParent, 0);
	}

	/**
	 * Returns the children from index aSkip onward; with 5 children and aSkip 2 the array holds
	 * children 2, 3 and 4. With aSkip or fewer children the result is null, not an empty array.
	 */
	public static View[] getViews(ViewGroup aParent, int aSkip) {
		View[] views = null;

		if (aParent.getChildCount() > aSkip) {
			views = new View[aParent.getChildCount() - aSkip];

			for (int i = 0; i < views.length; i++) {
				views[i] = aParent.getChildAt(i+aSkip);
			}
		}

		return views;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void setAlpha(View aView, float aAlpha) {
		// Below Honeycomb only views implementing IViewAlphaBackport change; others keep their
		// current look.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			aView.setAlpha(aAlpha);
		} else {
			if (aView instanceof IViewAlphaBackport) {
				((IViewAlphaBackport) aView).setAlpha(aAlpha);
			}
		}
	}
}
