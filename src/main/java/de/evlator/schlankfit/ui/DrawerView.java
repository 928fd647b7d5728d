package de.evlator.schlankfit.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import de.evlator.schlankfit.R;
import de.evlator.schlankfit.ui.util.GraphicUtils;
import de.evlator.schlankfit.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A view that behaves like a drawer.
 * The drawer can be opened or closed and dragged and flinged around.
 * Once the user lifts his finger crossing the open state the drawer will tent to be either
 * fully open or closed again. Therefor a flinging motion will override the tent depending on
 * the motion direction.<br/>
 * By default the view will clamp on the LEFT, you can explicitly set the clamp by using
 * the {@code de.evlator.schlankfit:clamp} property.
 * <p/>
 * <b>Xml Properties</b><br/>
 * You can use the following custom xml attributes:<br/>
 * <br/>
 * <b>{@code schlankfit:clamp}</b><br/>
 * If you set this value to {@code LEFT} or {@code RIGHT} the draw will only be scrollable horizontally,
 * if set to {@code TOP} or {@code BOTTOM} this drawer will only scroll vertically. The default value is LEFT.
 * <br/><br/>
 * <b>{@code schlankfit:initallyClosed}</b><br/> 
 * If set the view will be initially closed
 */
public class DrawerView extends android.widget.FrameLayout {
	
	/**
	 * Milliseconds for a full-width or full-height travel; shorter distances get a proportional
	 * share.
	 */
	private final static int SCROLL_DURATION= 500;
	
	/**
	 * The clamping on any side of this view
	 */
	public static enum Clamp {
		/**
		 * Clamp the drawer on the left side.
		 * Horizontal scrolling is allowed between the values <tt>0..width</tt>
		 */
		LEFT,
		/**
		 * Clamp the drawer on the top.
		 * Vertical scrolling is allowed between the values <tt>0..height</tt>
		 */
		TOP,
		/**
		 * Clamp the drawer on the right side.
		 * Horizontal scrolling is allowed between the values <tt>-width..0</tt>
		 */
		RIGHT,
		/**
		 * Clamp the drawer on the bottom.
		 * Vertical scrolling is allowed between the values <tt>-height..0</tt>
		 */
		BOTTOM,
	};

	/**
	 * A listener which is invoked each time if a drawer has opened or closed.<br/>
	 * You can assign the listener using {@code DrawerView.setOnDrawerStateChangedListener(...)}
	 * or via the prorperty {@code schlankfit:changed} of the {@code DrawerView}. It can name a
	 * public method of the parent activity which must have the following signature:<br/>
	 * <tt>public void onDrawerChanged(DrawerView drawer, boolean open);</tt>
	 * 
	 * @see DrawerView#setOnDrawerStateChangedListener(OnDrawerStateChangedListener)
	 */
	public interface OnDrawerStateChangedListener {
		public void onDrawerStateChanged(DrawerView drawer, boolean open);
	}

	private Scroller aScroller;
	private VelocityTracker aVelocityTracker;
	private Clamp aClamp;
	private boolean aDragging;
	private PointF aTouchPos= new PointF();
	private boolean aTouchIntest;

	private boolean aDragable;

	private int aMaximumFlingVelocity;

	private int aMinimumFlingVelocity;

	private int aTouchSlop;

	private OnDrawerStateChangedListener aListener;

	/**
	 * True when the scroll offset is zero. It starts as the inverse of the initallyClosed
	 * attribute.
	 */
	private boolean aIsDrawerOpen;
	
	/**
	 * The default constructor, don't call directly
	 */
	@SuppressLint("DefaultLocale")
	public DrawerView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);

		// get the xml paramters
		TypedArray array= context.getTheme().obtainStyledAttributes(attrs, R.styleable.DrawerView, style, 0);
		// The attribute value is used as an index into Clamp.values(), so the enum order must
		// match the values of the xml attribute.
		aClamp= Clamp.values()[array.getInt(R.styleable.DrawerView_clamp, Clamp.LEFT.ordinal())];
		aDragable= array.getBoolean(R.styleable.DrawerView_drag, false);
		// The attribute says "closed" while the field says "open", hence the negation.
		aIsDrawerOpen= !array.getBoolean(R.styleable.DrawerView_initallyClosed, false);		
		final String listener= array.getString(R.styleable.DrawerView_changed);
		array.recycle();
		
		ViewConfiguration config = ViewConfiguration.get(context);
		aScroller= new Scroller(context);
		aTouchSlop= config.getScaledTouchSlop();
		aMinimumFlingVelocity= config.getScaledMinimumFlingVelocity();
		// Fling velocity is capped at 500 dp per unit of time, or lower if the system maximum is
		// lower.
		aMaximumFlingVelocity= Math.min((int)(500 * getResources().getDisplayMetrics().density), config.getScaledMaximumFlingVelocity());

		// setup the initial opened position, if its opened we dont have to do any scrolling here
		if (!aIsDrawerOpen) {
			switch (aClamp) {
			// The size is unknown before layout, so a one-pixel offset marks the drawer as closed.
			// snapDrawerPosition in onLayout later widens it to the full width or height.
			case LEFT:   scrollTo(1, 0); break;
			case TOP:    scrollTo(0, 1); break;
			case RIGHT:  scrollTo(-1, 0); break;
			case BOTTOM: scrollTo(0, -1); break;
			default: break;
			}
		}
		
		// listen for open or close state
		if (listener != null) {
			aListener= new OnDrawerStateChangedListener() {
				
				private Method aMethod;

				@Override
				public void onDrawerStateChanged(DrawerView drawer, boolean open) {
					if (aMethod == null) {
						try {
							// Resolved once on first use and cached. getMethod only finds public
							// methods on the context's class with the signature (DrawerView,
							// boolean). Failure surfaces as an IllegalStateException from the
							// state change.
							aMethod= DrawerView.this.getContext().getClass().getMethod(listener, DrawerView.class, boolean.class);
						} catch (NoSuchMethodException e) {
							// cant find the method with the given signature
							int id= DrawerView.this.getId();
							String name= id == NO_ID ? "" : " with id '" + getContext().getResources().getResourceEntryName(id) + "'";
							throw new IllegalStateException("Could not find a method " + listener + "(View) in the activity " + getContext().getClass() + " for onChanged handler on view " + DrawerView.this.getClass() + name, e);
						}						
					}
					
					// execute the the given method
					try {
						aMethod.invoke(getContext(), drawer, open);
					} catch (IllegalAccessException e) {
						// cant access via reflections, cause the method is probably not public
						throw new IllegalStateException("Could not execute non public method of the activity", e);
					} catch (InvocationTargetException e) {
						// the execute may have thrown an internal exception
						throw new IllegalStateException("Could not execute  method of the activity", e);
					}										
				}
			};			
		}
	}

	
	public DrawerView(Context context) {
		this(context, null);
	}


	public DrawerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// always snap its position to the correct screen boundaries
		snapDrawerPosition();
	}


	@Override
	public void requestLayout()	{
		// actually we should not do anything here
		super.requestLayout();
	}

	private boolean hitsChildren(int x, int y) {
		// check if the current position hits any of the children
		for (int i= 0, j= getChildCount(); i < j; i++) {
			View child= getChildAt(i);
			if (child.getVisibility() != GONE) {
				// Only children that are not GONE count. The right and bottom edges are exclusive.
				if (child.getLeft() <= x && child.getRight() > x && child.getTop() <= y && child.getBottom() > y) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (aDragable) {
			// we are checking for the drag handler
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// recycle the velocity pool on cancel or up
				if (aVelocityTracker != null) {
					aVelocityTracker.recycle();
					aVelocityTracker= null;
				}
				
				// release any intent recognition or drag events, if still in progress
				aTouchIntest= false;
				aDragging= false;
				break;
				
			case MotionEvent.ACTION_DOWN:
				// check if we are the target of the pointer position and in that case
				// enable drag handling
				if (hitsChildren((int)ev.getX() + getScrollX(), (int)ev.getY() + getScrollY())) {
					// create the velocity tracker
					if (aVelocityTracker == null) {
						aVelocityTracker= VelocityTracker.obtain();
					}
					aVelocityTracker.addMovement(ev);

					// check if we are currently in a fling while we click
					// if so, start dragging immediately
					if (!aScroller.isFinished()) {
						aScroller.forceFinished(true);
					
						aTouchPos.set(ev.getX(), ev.getY());
						aDragging= true;
						
						return true;
					}
					
					// Raw screen coordinates are used for the slop test. Once dragging starts,
					// aTouchPos switches to view coordinates.
					aTouchPos.set(ev.getRawX(), ev.getRawY());
					aTouchIntest= true;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// analyses the move step and in case sure enough, enable the drag handling
				if (aTouchIntest) {
					// aVelocityTracker is never null here, because it is created on the same DOWN
					// that sets aTouchIntest.
					aVelocityTracker.addMovement(ev);
						
					// Only movement along the clamp axis counts toward the slop, so a cross-axis
					// gesture stays with the children.
					if (aClamp == Clamp.LEFT || aClamp == Clamp.RIGHT) {
						if (GraphicUtils.distanceRawX(aTouchPos, ev) > aTouchSlop) {
							// pass onto the drag handling when the drag distance is large enough
							aTouchPos.set(ev.getX(), ev.getY());
							aDragging= true;						
							return true;
						}
					}
					else if (aClamp == Clamp.TOP || aClamp == Clamp.BOTTOM) {
						if (GraphicUtils.distanceRawY(aTouchPos, ev) > aTouchSlop) {
							// pass onto the drag handling when the drag distance is large enough
							aTouchPos.set(ev.getX(), ev.getY());
							aDragging= true;						
							return true;
						}						
					}
				}
				break;
			}
		}
		else if (!aScroller.isFinished() && hitsChildren((int)ev.getX() + getScrollX(), (int)ev.getY() + getScrollY())) {
			return true;
		}
		
		return super.onInterceptTouchEvent(ev);
	}
		
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (aDragable) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// only catch the click, when we are not interrupting a pending scrolling process
				if (hitsChildren((int)ev.getX() + getScrollX(), (int)ev.getY() + getScrollY())) {
					if (!aScroller.isFinished()) {
						// if the drawer is still in motion and we drag again, stop the animation and become
						// manual control again
						aScroller.forceFinished(true);
					
						aTouchPos.set(ev.getX(), ev.getY());
						aDragging= true;
						return true;
					}
				}
				break;

			case MotionEvent.ACTION_UP:
				// determine if we want to close or open the drawer, we decide if a flinging
				// produced this action or not
				if (aDragging) {
					aVelocityTracker.computeCurrentVelocity(aMaximumFlingVelocity);

					// The signs are flipped because the scroll offset grows when the finger moves
					// the opposite way.
					int velX= (int)-aVelocityTracker.getXVelocity();
					int velY= (int)-aVelocityTracker.getYVelocity();
					int scrollX= getScrollX();
					int scrollY= getScrollY();

					switch (aClamp) {
					case LEFT:
						if (Math.abs(velX) >= aMinimumFlingVelocity) {
							// The fling only predicts where the motion would end within 0..width
							// and is stopped right away. The direction of that prediction decides
							// close or open.
							aScroller.fling(getScrollX(), 0, velX, 0, 0, getWidth(), 0, 0);
							scrollX= aScroller.getFinalX();
							aScroller.forceFinished(true);

							// close/open if we expect a position that is on the right/left hand side
							if (scrollX > getScrollX()) {
								closeDrawer();
							}
							else {
								openDrawer();
							}
						}
						else {
							// take the price, right where we released
							if (scrollX > getWidth() / 2) {
								closeDrawer();
							}
							else {
								openDrawer();
							}
						}
						break;
						
					case TOP:
						if (Math.abs(velY) >= aMinimumFlingVelocity) {
							aScroller.fling(0, getScrollY(), 0, velY, 0, 0, 0, getHeight());
							scrollY= aScroller.getFinalY();
							aScroller.forceFinished(true);

							// close/open if we expect a position that is below/above the current one
							if (scrollY > getScrollY()) {
								closeDrawer();
							}
							else {
								openDrawer();
							}
						}
						else {
							// take the price, right where we released
							if (scrollY > getHeight() / 2) {
								closeDrawer();
							}
							else {
								openDrawer();
							}
						}
						break;
					
					case RIGHT:
						if (Math.abs(velX) >= aMinimumFlingVelocity) {
							aScroller.fling(getScrollX(), 0, velX, 0, -getWidth(), 0, 0, 0);
							scrollX= aScroller.getFinalX();
							aScroller.forceFinished(true);

							// close/open if we expect a position that is on the left/right hand side
							if (scrollX < getScrollX()) {
								closeDrawer();
							}
							else {
								openDrawer();
							}
						}
						else {
							// take the price, right where we released
							if (scrollX < -(getWidth() / 2)) {
								closeDrawer();
							}
							else {
								openDrawer();
							}
						}
						break;
						
					case BOTTOM:
						if (Math.abs(velY) >= aMinimumFlingVelocity) {
							aScroller.fling(0, getScrollY(), 0, velY, 0, 0, -getHeight(), 0);
							scrollY= aScroller.getFinalY();
							aScroller.forceFinished(true);
							
							// close/open if we expect a position that is above/below the current one
							if (scrollY < getScrollY()) {
								closeDrawer();
							}
							else {
								openDrawer();
							}							
						}
						else {
							// take the price, right where we released
							if (scrollY < -(getHeight() / 2)) {
								closeDrawer();
							}
							else {
								openDrawer();
							}
						}
						break;
					}
				}
				
			// ACTION_UP falls through on purpose so the tracker cleanup and flag reset run for
			// both UP and CANCEL.
			case MotionEvent.ACTION_CANCEL:
				// take the price, right where where we stand
				if (aDragging) {
					invalidate();
				}
				
				// recycle the velocity pool on cancel or up
				if (aVelocityTracker != null) {
					aVelocityTracker.recycle();
					aVelocityTracker= null;
				}
				
				// release any intent recognition or drag events, if still in progress
				aTouchIntest= false;
				aDragging= false;
				break;
				
			case MotionEvent.ACTION_MOVE:
				// handle the drag by scrolling
				if (aDragging) {
	   				aVelocityTracker.addMovement(ev);
						
					// A finger moving right by 10 px lowers the scroll offset by 10, which moves
					// the content right with it.
					int scrollX= (int)(getScrollX() + aTouchPos.x - ev.getX());
					int scrollY= (int)(getScrollY() + aTouchPos.y - ev.getY());
					
					switch (aClamp) {
					case LEFT:
						scrollY= 0;
						// LEFT allows 0 (open) up to width (closed); the other cases mirror this
						// for their side and axis.
						scrollX= Math.min(getWidth(), Math.max(0, scrollX)); // clamp between open and closed state
						break;
					case RIGHT:
						scrollY= 0;
						scrollX= Math.max(-getWidth(), Math.min(0, scrollX)); // clamp between open and closed state
						break;
					case BOTTOM:
						scrollX= 0;
						scrollY= Math.max(-getHeight(), Math.min(0, scrollY)); // clamp between open and closed state
						break;
					case TOP:
						scrollX= 0;
						scrollY= Math.min(getHeight(), Math.max(0, scrollY)); // clamp between open and closed state
						break;
					}

					// actually move the view here
					scrollTo(scrollX, scrollY);
					invalidate();
						
					aTouchPos.set(ev.getX(), ev.getY());						
				}
				break;
			}
			
			
			// Events are consumed only while a drag is in progress; otherwise the children get
			// them.
			return aDragging;
		}
		else if (!aScroller.isFinished() && hitsChildren((int)ev.getX() + getScrollX(), (int)ev.getY() + getScrollY())) {
			Log.d(this, ev.toString());
			return true;		
		}
		
		return super.onTouchEvent(ev);
	}
	
	private void snapDrawerPosition() {
		// Runs only when idle and not dragging, so it never fights an animation or a finger. Any
		// non-zero offset is pushed to the fully closed position on its side. The open state is
		// computed from the offset before the snap, and any non-zero offset means closed either
		// way.
		if (aScroller.isFinished() && !aDragging) {
			int scrollX= getScrollX();
			int scrollY= getScrollY();

			if (scrollY < 0 && scrollY != -getHeight())
				scrollTo(0, -getHeight());
			else if (scrollY > 0 && scrollY != getHeight())
				scrollTo(0, getHeight());
			else if (scrollX < 0 && scrollX != -getWidth())
				scrollTo(-getWidth(), 0);
			else if (scrollX > 0 && scrollX != getWidth())
				scrollTo(getWidth(), 0);
			
			
			// update the open/close state
			updateDrawerOpenState(scrollX == 0 && scrollY == 0);
		}
	}

	@Override
	public void computeScroll() {
		// Called during drawing. Each step moves to the scroller's current position and requests
		// another frame until the animation ends, then snaps.
		if (aScroller.computeScrollOffset()) {
            int scrollX= aScroller.getCurrX();
            int scrollY= aScroller.getCurrY();
            
            scrollTo(scrollX, scrollY);
            invalidate();
        }
		else {
			// complete
			snapDrawerPosition();
		}
    }
	
	/**
	 * Toggle the drawer, which opens the closed or vice versa
	 */
	public void toggleDrawer() {
		// While animating, the toggle acts on the target position rather than the current one.
		if (!aScroller.isFinished()) {
			// is it about to be opened, then
			// close the drawer
			if (aScroller.getFinalX() == 0 && aScroller.getFinalY() == 0)
				closeDrawer();
			else
				openDrawer();
		}
		else {
			if (getScrollX() == 0 && getScrollY() == 0)
				closeDrawer();
			else
				openDrawer();
		}
	}
	
	/**
	 * Opens the drawer
	 * @see #toggleDrawer()
	 */
	public void openDrawer() {
		// Without a size there is nothing to animate, so the drawer jumps straight to open.
		if (getWidth() == 0 || getHeight() == 0) {
			scrollTo(0, 0);
		}
		else {
			startScroll(0, 0);
		}
	}
	
	/**
	 * Closes the drawer
	 * @see #toggleDrawer()
	 */
	public void closeDrawer() {
		// Same one-pixel closed marker as in the constructor, widened on the next layout.
		if (getWidth() == 0 || getHeight() == 0) {
			switch (aClamp) {
			case LEFT:   scrollTo(1, 0); break;
			case TOP:    scrollTo(0, 1); break;
			case RIGHT:  scrollTo(-1, 0); break;
			case BOTTOM: scrollTo(0, -1); break;
			}
		}
		else {
			switch (aClamp) {
			case LEFT:   startScroll(getWidth(), 0); break;
			case TOP:    startScroll(0, getHeight()); break;
			case RIGHT:  startScroll(-getWidth(), 0); break;
			case BOTTOM: startScroll(0, -getHeight()); break;
			}
		}
	}
	
	private void startScroll(int scrollX, int scrollY) {
		// fix the starting position
		if (!aScroller.isFinished()) {
			// Already heading for this target, so the running animation is kept instead of
			// restarted.
			if (aScroller.getFinalX() == scrollX && aScroller.getFinalY() == scrollY)
				return;
			
			// force finish the scroller			
			aScroller.forceFinished(true);
		}

		// get the current position
		int x= getScrollX();
		int y= getScrollY();
		if (x == scrollX && y == scrollY)
			return;

		// calculate the duration based on the speed we are moving to the target position
		int duration;
		// Callers only reach this with a non-zero width and height. For example, with height 800
		// and 400 px left to go, the duration is 250 ms.
		if (x == scrollX)
			duration= Math.abs(scrollY - y) * SCROLL_DURATION / getHeight();
		else
			duration= Math.abs(scrollX - x) * SCROLL_DURATION / getWidth();
		aScroller.startScroll(x, y, scrollX - x, scrollY - y, duration);

		// redraw on end
		invalidate();

		// we assume that zero means open
		updateDrawerOpenState(scrollX == 0 && scrollY == 0);
	}

	/**
	 * Sets the state listener for this view.
	 * Each time after the drawer has been opened or closed, this listener
	 * is fired
	 * 
	 * @param listener The listener to fire, use <tt>null</tt> to unset one
	 * @see DrawerView.OnDrawerStateChangedListener
	 */
	public void setOnDrawerStateChangedListener(OnDrawerStateChangedListener listener) {
		aListener= listener;
	}

	/**
	 * Updates the open state and fires the listener, if the state is different
	 * 
	 * @param open The new open state
	 */
	private void updateDrawerOpenState(boolean open) {
		// Fires only on a real change, so repeated calls with the same state stay silent.
		if (aIsDrawerOpen != open) {
			aIsDrawerOpen= open;
			if (aListener != null)
				aListener.onDrawerStateChanged(this, open);
		}
	}

	/**
	 * Check whether the drawer is currently opened or not
	 * @return <code>true</code> if the drawer is currently open
	 */
	public boolean isDrawerOpen() {
		return aIsDrawerOpen;
	}
}
