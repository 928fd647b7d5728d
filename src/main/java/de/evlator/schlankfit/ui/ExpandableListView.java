/*
 * Extends the platform expandable list so it remembers where the current touch gesture is and
 * exposes that point until the gesture ends. It also lets an assigned touch delegate handle
 * touches first, skips setting an adapter that is already set, and keeps the group click listener
 * so it can be read back.
 */
package de.evlator.schlankfit.ui;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.widget.ExpandableListAdapter;

import de.evlator.schlankfit.ui.util.ViewUtil;

public class ExpandableListView extends android.widget.ExpandableListView {
	private OnGroupClickListener aOnGroupClicklistener= null;
	private PointF aLocation= new PointF();
	private boolean aLocationValid;

	
	public ExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		ViewUtil.parseAttributes(this, attrs, defStyleAttr);
	}

	public ExpandableListView(Context context) {
		this(context, null);
	}


	public ExpandableListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.expandableListViewStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// remember the click location
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// ACTION_DOWN falls through to ACTION_MOVE, so the down position is stored too.
			aLocationValid= true;
		case MotionEvent.ACTION_MOVE:
			aLocation.set(ev.getX(ev.getActionIndex()), ev.getY(ev.getActionIndex()));
			break;
		}
		
		// The location is cleared only after super has handled UP or CANCEL, so click handlers run
		// during that dispatch can still read it through getLastTouchLocation.
		boolean retval= super.dispatchTouchEvent(ev);
		
		// forget the click location
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			aLocationValid= false;
			break;
		}
		
		return retval;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		TouchDelegate delegate= getTouchDelegate();
		// If the delegate consumes the event, the list's own touch handling is skipped.
		return (delegate != null && delegate.onTouchEvent(event)) ? true : super.onTouchEvent(event);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// dont notifyDataSetChanged() after setAdapter(), only if its differs
		if (getExpandableListAdapter() != adapter)
			super.setAdapter(adapter);
	}

	/**
	 * Retrieves the location of the last touch event
	 * @param location The last touch location
	 * @return <tt><i>true</i></tt> if a touch event was not released yet, <tt><i>false</i></tt> otherwise
	 */
	public boolean getLastTouchLocation(PointF location) {
		// When no gesture is active, the passed point is left unchanged.
		if (aLocationValid)
			location.set(aLocation);
		
		return aLocationValid;
	}

	@Override
	public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener) {
		super.setOnGroupClickListener(onGroupClickListener);
		aOnGroupClicklistener= onGroupClickListener;
	}

	public OnGroupClickListener getOnGroupClickListener() {
		return aOnGroupClicklistener;
	}
}
