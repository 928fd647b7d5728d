/*
 * Shows an adapter's items as children of one inner FlowLayout and maps touches on that container
 * back to item positions. setAdapter registers an observer that only marks the children stale and
 * requests layout. onRefresh rebuilds them lazily and runs first in onMeasure, getSelectedView and
 * setSelection, so children match the adapter before anything reads them. onInterceptTouchEvent
 * records the latest point of the first pointer down, and performClick, performLongClick and
 * setPressed hit-test that point with pointToPosition to pick the item view. Padding belongs to
 * this view; the container is measured and laid out inside it.
 */
package de.evlator.schlankfit.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public class FlowLayoutView<T extends Adapter> extends AdapterView<T> {

    /**
     * Set when the adapter is replaced or reports a change; onRefresh rebuilds children only while
     * it is set, then clears it.
     */
    private boolean         mDirty;
    private T               mAdapter;
    /**
     * Created for the first non-null adapter and reused for later ones, so unregistering the old
     * adapter passes the same instance that was registered.
     */
    private DataSetObserver mObserver;
    private FlowLayout      mContainer;

    /**
     * True from the first ACTION_DOWN until that pointer goes up or the gesture is cancelled;
     * further pointers are not tracked meanwhile.
     */
    private boolean         mTouchPointAvailable;
    private int             mTouchPointId;
    /**
     * Last position of the tracked pointer in this view's coordinates; it keeps that value after
     * the pointer lifts, which is when the click handlers read it.
     */
    private PointF          mTouchPoint = new PointF ();

    public FlowLayoutView (Context context) {
        this (context, null);
    }

    public FlowLayoutView (Context context, AttributeSet attrs) {
        this (context, attrs, 0);
    }

    public FlowLayoutView (Context context, AttributeSet attrs, int defStyle) {
        super (context, attrs, defStyle);

        // The container gets the same attributes, but its padding is zeroed because onMeasure and
        // onLayout already apply this view's padding around it; addViewInLayout attaches it
        // without requesting a layout.
        mContainer = new FlowLayout (getContext (), attrs);
        mContainer.setPadding (0, 0, 0, 0);
        addViewInLayout (mContainer, -1, new ViewGroup.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Both flags let touches reach performClick and performLongClick, which turn them into
        // item clicks.
        setClickable (true);
        setLongClickable (true);
    }

    @Override
    public int getCount () {

        return mAdapter != null ? mAdapter.getCount () : 0;
    }

    @Override
    public T getAdapter () {
        return mAdapter;
    }

    @Override
    public View getSelectedView () {
        // Pending children are rebuilt first so the search sees current adapter views; the first
        // selected child is returned, or null if none is selected.
        onRefresh ();

        final int count = mContainer.getChildCount ();

        View child;

        for (int i = 0; i < count; i ++) {
            child = mContainer.getChildAt (i);

            if (child.isSelected ()) {
                return child;
            }
        }

        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setAdapter (final T adapter) {

        // Passing the current adapter again does nothing; otherwise the old one stops notifying
        // this view and children are rebuilt on the next measure, also for a null adapter, which
        // empties the container.
        if (mAdapter != adapter) {

            if (mAdapter != null) {
                mAdapter.unregisterDataSetObserver (mObserver);
            }

            mAdapter = adapter;

            if (mAdapter != null) {

                if (mObserver == null) {
                    mObserver = new DataSetObserver () {

                        @Override
                        public void onChanged () {
                            // The observer does no work itself; the rebuild waits for onRefresh in
                            // the next measure.
                            mDirty = true;

                            requestLayout ();
                        }
                    };
                }

                mAdapter.registerDataSetObserver (mObserver);
            }

            mDirty = true;

            requestLayout ();
        }
    }

    @Override
    public void setSelection (final int position) {
        // Only the child at position ends up selected and every other selected child is cleared; a
        // position outside 0..count-1 leaves nothing selected.
        onRefresh ();

        final int count = mContainer.getChildCount ();

        View view;

        for (int i = 0; i < count; i ++) {
            view = mContainer.getChildAt (i);

            if (view.isSelected ()) {

                if (i != position) {
                    view.setSelected (false);
                }

            } else if (i == position) {
                view.setSelected (true);
            }
        }
    }

    @SuppressWarnings("rawtypes")
    private void onRefresh () {

        if (mDirty) {
            mDirty = false;

            final T adapter = mAdapter;
            final boolean flowAdapter = adapter instanceof FlowAdapter;

            if (adapter != null) {
                View oldView = null;

                final int count = adapter.getCount ();
                final int child = mContainer.getChildCount ();

                int i = 0;

                // For each position the child at the same index, if any, is offered for reuse; a
                // different returned view replaces it at that index, and positions past the old
                // child count are appended. Example: 5 children and 3 items reuse children 0 to 2
                // and drop 3 and 4.
                for (; i < count; i ++) {

                    if (i < child) {
                        oldView = mContainer.getChildAt (i);
                    }

                    final View view;

                    if (flowAdapter) {
                        view = ((FlowAdapter) adapter).getFlowView (i, oldView, this);
                    } else {
                        view = adapter.getView (i, oldView, this);
                    }

                    // Getting the offered view back means it is reused in place, with nothing
                    // added or removed.
                    if (view != oldView) {

                        if (oldView != null) {
                            mContainer.removeViewAt (i);
                        }

                        mContainer.addView (view, i);
                    }

                    // Reset so that positions beyond the old child count offer null instead of the
                    // last child.
                    oldView = null;
                }

                if (i < child) {

                    //
                    // this method will not fire any layout events!
                    //
                    mContainer.removeViewsInLayout (i, child - i);
                }
            } else {

                if (mContainer.getChildCount () > 0) {

                    //
                    // the container must be empty!
                    //
                    mContainer.removeAllViews ();
                }
            }

            // Both the container and this view are marked for a new measure and layout and
            // redrawn.
            mContainer.forceLayout ();
            mContainer.requestLayout ();
            mContainer.invalidate ();

            forceLayout ();
            requestLayout ();
            invalidate ();
        }
    }

    @Override
    protected void onMeasure (final int widthMeasureSpec, final int heightMeasureSpec) {
        onRefresh ();

        // Padding is subtracted only from bounded specs; UNSPECIFIED passes through. Example:
        // AT_MOST 400 with 10 px padding on the left and right gives the container AT_MOST 380,
        // and a container measuring 300 makes this view 320 wide.
        final int w = MeasureSpec.getMode (widthMeasureSpec) != MeasureSpec.UNSPECIFIED ? MeasureSpec
                .makeMeasureSpec (MeasureSpec.getSize (widthMeasureSpec) - getPaddingLeft () - getPaddingRight (),
                        MeasureSpec.getMode (widthMeasureSpec) ) : widthMeasureSpec;
        final int h = MeasureSpec.getMode (heightMeasureSpec) != MeasureSpec.UNSPECIFIED ? MeasureSpec
                .makeMeasureSpec (MeasureSpec.getSize (heightMeasureSpec) - getPaddingTop () - getPaddingBottom (),
                        MeasureSpec.getMode (heightMeasureSpec) ) : heightMeasureSpec;

        mContainer.measure (w, h);

        setMeasuredDimension (mContainer.getMeasuredWidth () + getPaddingLeft () + getPaddingRight (), mContainer.getMeasuredHeight () + getPaddingTop () + getPaddingBottom ());
    }

    @Override
    protected void onLayout (final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout (changed, left, top, right, bottom);

        // The container fills the padded area, in this view's local coordinates.
        mContainer.layout (getPaddingLeft (), getPaddingTop (), (right - left) - getPaddingRight (), (bottom - top) - getPaddingBottom ());
    }

    public int pointToPosition (final int x, final int y) {

        return pointToPosition ((float) x, (float) y);
    }

    public int pointToPosition (final float x, final float y) {
        // The point is shifted into container space, and each child's bounds are widened by the
        // spacing split around it: a spacing of 5 adds 2 on the left and 3 on the right. Left and
        // top edges are inclusive, right and bottom exclusive; the first matching child wins and
        // -1 means none.
        final float cx = x - mContainer.getLeft ();
        final float cy = y - mContainer.getTop ();

        final int marginLeft = mContainer.mHorizontalSpacing / 2;
        final int marginRight = mContainer.mHorizontalSpacing - marginLeft;
        final int marginTop = mContainer.mVerticalSpacing / 2;
        final int marginBottom = mContainer.mVerticalSpacing - marginTop;

        int i = 0, j = mContainer.getChildCount ();

        View child;

        for ( ; i < j; i ++) {
            child = mContainer.getChildAt (i);

            if ((child.getLeft () - marginLeft <= cx) && (child.getTop () - marginTop <= cy) && (child.getRight () + marginRight > cx) && (child.getBottom () + marginBottom > cy) ) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public boolean onInterceptTouchEvent (final MotionEvent ev) {

        // Only an ACTION_DOWN starts tracking, and only while no pointer is tracked.
        if (! mTouchPointAvailable && (ev.getActionMasked () == MotionEvent.ACTION_DOWN)) {
            mTouchPointId = ev.getPointerId (ev.getActionIndex ());
            mTouchPointAvailable = true;
        }

        if (mTouchPointAvailable && (mTouchPointId == ev.getPointerId (ev.getActionIndex ()))) {

            switch (ev.getActionMasked ()) {

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    mTouchPointAvailable = false;
                    break;
            }

            // Up, cancel and pointer-up clear tracking before the point is stored, so mTouchPoint
            // keeps the last earlier position.
            if (mTouchPointAvailable) {
                mTouchPoint.set (ev.getX (), ev.getY ());
            }
        }

        return super.onInterceptTouchEvent (ev);
    }

    public boolean hasTouchPoint () {

        return mTouchPointAvailable;
    }

    public PointF getTouchPoint () {

        // Returns a copy, or null when no pointer is tracked.
        return mTouchPointAvailable ? new PointF (mTouchPoint.x, mTouchPoint.y) : null;
    }

    @Override
    public boolean performLongClick () {

        // A long press on a child goes to the item listener with its position and id; with no
        // listener, no child under the point, or a false result, the ordinary long-click handling
        // runs.
        final android.widget.AdapterView.OnItemLongClickListener listener = getOnItemLongClickListener ();

        if (listener != null) {
            final int pos = pointToPosition (mTouchPoint.x, mTouchPoint.y);

            if ((pos != -1) && listener.onItemLongClick (this, mContainer.getChildAt (pos), pos, getItemIdAtPosition (pos) )) {
                return true;
            }
        }

        return super.performLongClick ();
    }

    @Override
    public void setPressed (final boolean pressed) {

        // Pressing marks only the child under the touch point; releasing clears the pressed state
        // on all children.
        if (pressed) {
            final int pos = pointToPosition (mTouchPoint.x, mTouchPoint.y);

            if (pos != -1) {
                mContainer.getChildAt (pos).setPressed (true);
            }

        } else {
            final int j = mContainer.getChildCount ();

            for (int i = 0; i < j; i ++) {
                mContainer.getChildAt (i).setPressed (false);
            }
        }

        super.setPressed (pressed);
    }

    /**
     * Left empty so the framework does not press every child along with this view; setPressed
     * handles the children itself.
     */
    @Override
    protected void dispatchSetPressed (final boolean pressed) {
    }

    @Override
    public boolean performClick () {
        // With an item-click listener the click counts as handled even when the point hits no
        // child; without one it falls back to the plain click handling.
        boolean handled = true;

        if (getOnItemClickListener () != null) {
            final int pos = pointToPosition (mTouchPoint.x, mTouchPoint.y);

            if (pos != -1) {
                final View view = mContainer.getChildAt (pos);

                getOnItemClickListener ().onItemClick (this, view, pos, getItemIdAtPosition (pos) );
            }

        } else {
            handled = super.performClick ();
        }

        return handled;
    }
}
