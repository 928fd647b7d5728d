/*
 * In-app drag and drop between views of one Context. Each adapter wraps a view and registers
 * itself in a registry per Context. startDrag on the source adapter installs a TouchDelegate, so
 * later touch events on that view reach bridgeTouchEvent. It also adds a full-size overlay that
 * draws the drag drawable under the finger. On each move the source finds the one registered
 * adapter under the finger and sends it ENTERED, LOCATION and EXITED events. Adapters that refuse
 * are kept in a set and skipped for the rest of the drag. UP sends DROP and then ENDED, CANCEL
 * sends only ENDED, and both restore the saved touch delegate and remove the overlay.
 */
package de.evlator.schlankfit.ui.dnd;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

import de.evlator.schlankfit.ui.DrawableView;
import de.evlator.schlankfit.ui.util.ViewUtil;
import de.evlator.schlankfit.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class DragAdapter {

	/**
	 * State for the drag drawable while a target accepts. DragDrawableBuilder keys its state list
	 * on these same arrays, so they must stay shared.
	 */
	public static final int[] ENABLED_STATE_SET = { 8 };
	public static final int[] DISABLED_STATE_SET = new int[] {};
	public static final int[] EMPTY_STATE_SET = DISABLED_STATE_SET;

	private View aView;
	private ViewGroup aRoot;

	private TouchDelegate aSavedTouchDelegate;
	/**
	 * True while the current target has refused, through accepts or a false onDragEvent; no more
	 * events go to it.
	 */
	private boolean aTargetIgnore;
	private DragAdapter aTargetCurrent;
	/**
	 * Set to this only when the source's own onDragEvent accepted ACTION_DRAG_STARTED; it then
	 * gets its own ACTION_DRAG_ENDED.
	 */
	private DragAdapter aTargetStart;

	private DrawableView aDragView;
	private Drawable aDragDrawable;
	private int aDragDrawableOffsetX;
	private int aDragDrawableOffsetY;
	private DragData aDragData;
	/**
	 * Return value of the DROP handler, passed on as the result of every ENDED event of this drag.
	 */
	private boolean aTargetDrop;
	/**
	 * Adapters that refused during the current drag; cleared when the drag ends.
	 */
	private HashSet<DragAdapter> aIgnoreAdapters = new HashSet<DragAdapter>();
	/**
	 * Weak keys and weakly held adapters let contexts and views be collected even if destroy is
	 * never called; the view keeps its adapter as its tag.
	 */
	private static Map<Context, Map<View, WeakReference<DragAdapter>>> aAllDragAdapters = new WeakHashMap<Context, Map<View, WeakReference<DragAdapter>>>();
	/**
	 * The registry map for this adapter's Context, shared with every other adapter of that
	 * Context.
	 */
	private Map<View, WeakReference<DragAdapter>> aDragAdapters;

	public DragAdapter(View view) {
		this(view, null);
	}

	public DragAdapter(View view, ViewGroup root) {
		// A second adapter made for the same view replaces the first one's entry.
		aDragAdapters = aAllDragAdapters.get(view.getContext());
		if (aDragAdapters == null) {
			aDragAdapters = new WeakHashMap<View, WeakReference<DragAdapter>>();
			aAllDragAdapters.put(view.getContext(), aDragAdapters);
		}
		aDragAdapters.put(view, new WeakReference<DragAdapter>(this));
		aView = view;
		aRoot = root;
	}

	@Override
	protected void finalize() throws Throwable {
		destroy();
		super.finalize();
	}

	/**
	 * Removes the entry only if it still points at this adapter, so destroying an old adapter does
	 * not unregister a newer one for the same view. Later calls do nothing because aView is
	 * cleared.
	 */
	public void destroy() {
		if (aView != null) {
			final WeakReference<DragAdapter> ref = aDragAdapters.get(aView);
			if (ref != null && ref.get() == this) {
				aDragAdapters.remove(aView);
			}
			aView = null;
		}
	}

	/**
	 * Passes an empty rect to the superclass but overrides onTouchEvent, so every event the view
	 * hands to its delegate goes to the drag, wherever it lands.
	 */
	private static class DragTouchBridge extends TouchDelegate {

		private DragAdapter aAdapter;

		public DragTouchBridge(DragAdapter adapter) {
			super(EMPTY_RECT, adapter.aView);
			aAdapter = adapter;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			return aAdapter.bridgeTouchEvent(ev);
		}

	}

	private static Rect EMPTY_RECT = new Rect();
	private Rect aRect = new Rect();
	private Point aPoint1 = new Point();
	private Point aPoint2 = new Point();

	private boolean bridgeTouchEvent(MotionEvent ev) {
		boolean result = false;

		// The drawable follows the finger on every event before any target is told. Event
		// coordinates are relative to aView.
		setDragDrawableBounds(aView, (int)ev.getX(), (int)ev.getY());

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				DragAdapter newTarget = findTargetAdapter(ev);
				if (aTargetCurrent != null) {
					// The current target is left when another adapter is under the finger or the
					// finger has left its bounds. EXITED goes only to a target that was not
					// ignored, and a false reply adds it to the ignore set.
					if ((newTarget != aTargetCurrent) || !aTargetCurrent.contains(aView, ev)) {
						if (!aTargetIgnore) {
							DragEvent exit = DragEvent.obtain(DragEvent.ACTION_DRAG_EXITED, aDragData);
							aTargetIgnore = !aTargetCurrent.onDragEvent(exit);
							setDragDrawableState(exit.newState);
							exit.recycle();
							if (aTargetIgnore) {
								aIgnoreAdapters.add(aTargetCurrent);
							}
						}
						aTargetCurrent = null;
						setDragDrawableState(DISABLED_STATE_SET);
					}
				}

				// Entering a target: an adapter already in the ignore set is skipped. accepts
				// returning false, or ENTERED returning false, ignores it for the rest of the
				// drag.
				if (aTargetCurrent == null) {
					aTargetCurrent = newTarget;
					if (aTargetCurrent != null) {
						aTargetIgnore = aIgnoreAdapters.contains(aTargetCurrent);
						if (!aTargetIgnore) {
							aTargetIgnore = !aTargetCurrent.accepts(aDragData);
							if (!aTargetIgnore) {
								DragEvent enter = DragEvent.obtain(DragEvent.ACTION_DRAG_ENTERED, aDragData);
								aTargetIgnore = !aTargetCurrent.onDragEvent(enter);
								setDragDrawableState(enter.newState);
								enter.recycle();
							}
							if (aTargetIgnore) {
								aIgnoreAdapters.add(aTargetCurrent);
							}
						}
						if (aTargetIgnore) {
							setDragDrawableState(DISABLED_STATE_SET);
						} else {
							setDragDrawableState(ENABLED_STATE_SET);
						}
					}
				}

				// A false reply to LOCATION sends EXITED at once but leaves aTargetCurrent set.
				// Since aTargetIgnore is then true, the next move that leaves this target does not
				// send a second EXITED.
				if (!aTargetIgnore) {
					if (aTargetCurrent != null) {
						DragEvent drag = DragEvent.obtain(DragEvent.ACTION_DRAG_LOCATION, aDragData);
						putLocation(drag, aTargetCurrent.aView, ev);
						aTargetIgnore = !aTargetCurrent.onDragEvent(drag);
						setDragDrawableState(drag.newState);
						drag.recycle();
						if (aTargetIgnore) {
							aIgnoreAdapters.add(aTargetCurrent);
							DragEvent exit = DragEvent.obtain(DragEvent.ACTION_DRAG_EXITED, aDragData);
							aTargetCurrent.onDragEvent(exit);
							setDragDrawableState(exit.newState);
							exit.recycle();
							setDragDrawableState(DISABLED_STATE_SET);
						}
					}
				}

				result = true;
			break;
			// No break here: after DROP, control falls into the CANCEL case, so ENDED and the
			// cleanup also run after a drop.
			case MotionEvent.ACTION_UP:
				if (aTargetCurrent != null) {
					if (!aTargetIgnore) {
						DragEvent drop = DragEvent.obtain(DragEvent.ACTION_DROP, aDragData);
						putLocation(drop, aTargetCurrent.aView, ev);
						aTargetDrop = aTargetCurrent.onDragEvent(drop);
						drop.recycle();
					}
				}
			case MotionEvent.ACTION_CANCEL: {
				if (aTargetCurrent != null) {
					if (!aTargetIgnore) {
						DragEvent end = DragEvent.obtain(DragEvent.ACTION_DRAG_ENDED, aDragData);
						end.result = aTargetDrop;
						aTargetCurrent.onDragEvent(end);
						end.recycle();
					}
				}
				// The start adapter gets its own ENDED unless it is also the current target, so it
				// is never told twice, or it refused the drag itself.
				if ((aTargetStart != null) && (aTargetStart != aTargetCurrent)) {
					if (!aIgnoreAdapters.contains(aTargetStart)) {
						DragEvent end = DragEvent.obtain(DragEvent.ACTION_DRAG_ENDED, aDragData);
						end.result = aTargetDrop;
						aTargetStart.onDragEvent(end);
						end.recycle();
					}
				}
				// Restores whatever delegate the view had before startDrag.
				aView.setTouchDelegate(aSavedTouchDelegate);
				aSavedTouchDelegate = null;
				aIgnoreAdapters.clear();
				if (aDragView != null) {
					((ViewGroup)aDragView.getParent()).removeView(aDragView);
					aDragView = null;
				}
				aTargetCurrent = null;
				aTargetStart = null;
			}
			result = true;
			break;
		}

		return result;
	}

	/**
	 * Converts the touch point from aView's coordinates into the target's content coordinates. For
	 * example, aView at global y 100, the target at global y 300 and the finger at y 250 give 250
	 * + 100 - 300 = 50, plus the target's scrollY. If either view is not visible, x and y are not
	 * written.
	 */
	private void putLocation(DragEvent device, View target, MotionEvent ev) {
		if (aView != target) {
			if (aView.getGlobalVisibleRect(aRect, aPoint1) && target.getGlobalVisibleRect(aRect, aPoint2)) {
				device.x = (int)ev.getX() + (aPoint1.x - aPoint2.x) + target.getScrollX();
				device.y = (int)ev.getY() + (aPoint1.y - aPoint2.y) + target.getScrollY();
			}
		} else {
			device.x = (int)ev.getX() + target.getScrollX();
			device.y = (int)ev.getY() + target.getScrollY();
		}
	}

	public final void startDrag(DragData data, View target, MotionEvent ev, Drawable drawable) {
		startDrag(data, target, ev, drawable, 0, 0);
	}

	public final void startDrag(DragData data, View target, int fingerX, int fingerY, Drawable drawable) {
		startDrag(data, target, fingerX, fingerY, drawable, 0, 0);
	}

	public final void startDrag(DragData data, View target, MotionEvent ev, Drawable drawable, int offsetX, int offsetY) {
		startDrag(data, target, (int)ev.getX(), (int)ev.getY(), drawable, offsetX, offsetY);
	}

	/**
	 * Swaps in the bridge delegate first and asks ancestors not to intercept, so the rest of the
	 * gesture stays with this view.
	 */
	public final void startDrag(DragData data, View target, int fingerX, int fingerY, Drawable drawable, int offsetX, int offsetY) {
		aSavedTouchDelegate = aView.getTouchDelegate();
		aView.setTouchDelegate(new DragTouchBridge(this));
		if (aView instanceof ViewGroup) {
			((ViewGroup)aView).requestDisallowInterceptTouchEvent(true);
		}

		aDragData = data;

		// Without an explicit root, the overlay goes into the ViewGroup that
		// ViewUtil.findViewByClass finds from the root view. If there is none, the drag runs with
		// no drawable.
		ViewGroup root = (aRoot != null) ? aRoot : ViewUtil.findViewByClass(aView.getRootView(), ViewGroup.class);
		if (root != null) {
			aDragView = new DrawableView(aView.getContext());
			aDragDrawableOffsetX = offsetX;
			aDragDrawableOffsetY = offsetY;
			aDragDrawable = drawable;
			aDragView.setDrawable(aDragDrawable);
			root.addView(aDragView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The drawable keeps its intrinsic size at (0, 0); it is moved by scrolling the
			// overlay, not by changing these bounds.
			aDragDrawable.setBounds(0, 0, aDragDrawable.getIntrinsicWidth(), aDragDrawable.getIntrinsicHeight());
			setDragDrawableBounds(target, fingerX, fingerY);
		}

		// Cleared so a drag with no drop reports false in ENDED.
		aTargetDrop = false;
		DragEvent start = DragEvent.obtain(DragEvent.ACTION_DRAG_STARTED, data);
		if (onDragEvent(start)) {
			aTargetStart = this;
			setDragDrawableState(ENABLED_STATE_SET);
		}
		start.recycle();

	}

	/**
	 * A null state, as left by a handler that sets no newState, keeps the current state.
	 */
	private void setDragDrawableState(int[] state) {
		if ((state != null) && (aDragDrawable != null)) {
			aDragDrawable.setState(state);
		}
	}

	/**
	 * Finger global position = target origin + finger point, then made relative to the overlay's
	 * origin. The scroll is added back so the result does not depend on the overlay's current
	 * scroll. For example, target at (20, 200), finger at (30, 40), overlay at (0, 100) and no
	 * offset give (50, 140), and scrollTo(-50, -140) draws the drawable's corner there.
	 */
	private void setDragDrawableBounds(View target, int fingerX, int fingerY) {
		if ((aDragDrawable != null) && target.getGlobalVisibleRect(aRect, aPoint1)) {
			if (aDragView.getGlobalVisibleRect(aRect, aPoint2)) {
				aPoint2.x += aDragView.getScrollX();
				aPoint2.y += aDragView.getScrollY();
			} else if (!((View)aDragView.getParent()).getGlobalVisibleRect(aRect, aPoint2)) {
				return;
			}
			aPoint1.x += (fingerX - aPoint2.x) + aDragDrawableOffsetX;
			aPoint1.y += (fingerY - aPoint2.y) + aDragDrawableOffsetY;
			aDragView.scrollTo(-aPoint1.x, -aPoint1.y);

		}
	}

	/**
	 * Checks every live adapter of this Context, including the source itself. A target is returned
	 * only when exactly one contains the point, so with none or with overlapping matches there is
	 * no target.
	 */
	private DragAdapter findTargetAdapter(MotionEvent ev) {
		ArrayList<DragAdapter> found = null;
		for (WeakReference<DragAdapter> ref : aDragAdapters.values()) {
			final DragAdapter v = ref.get();
			if ((v != null) && v.contains(aView, ev)) {
				if (found == null) {
					found = new ArrayList<DragAdapter>();
				}
				found.add(v);
			}
		}
		if (found != null) {
			if (found.size() == 1) {
				return found.get(0);
			} else if (!found.isEmpty()) {
				Log.d(this, "bla");
			}
		}
		return null;
	}

	/**
	 * The point is relative to dragView. Views not shown never match. For another view, its
	 * visible rect is moved to its origin relative to dragView before the test.
	 */
	private boolean contains(View dragView, MotionEvent ev) {
		if (aView.isShown()) {
			if (aView == dragView) {
				if (dragView.getLocalVisibleRect(aRect) && aRect.contains((int)ev.getX(), (int)ev.getY())) {
					return true;
				}
			} else if (aView.getGlobalVisibleRect(aRect, aPoint1) && dragView.getGlobalVisibleRect(new Rect(), aPoint2)) {
				aRect.offsetTo(aPoint1.x - aPoint2.x, aPoint1.y - aPoint2.y);
				return aRect.contains((int)ev.getX(), (int)ev.getY());
			}
		}
		return false;
	}

	/**
	 * Indicate whether this DragAdapter is willing to accept a particular DragData.
	 * @param data
	 * @return true if the data may be dropped here
	 */
	public abstract boolean accepts(DragData data);

	/**
	 * Returning false makes the source ignore this adapter for the rest of the drag. A handler may
	 * set ev.newState to change the drag drawable's state.
	 */
	public abstract boolean onDragEvent(DragEvent ev);

}
