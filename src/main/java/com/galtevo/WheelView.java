package com.galtevo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the current item in the middle with its neighbours above and below.
 * Dragging moves it item by item; when the finger lifts, the wheel rests on the item in the
 * middle and its scrolling listeners are told that the scroll has finished.
 */
public class WheelView extends View
{
	private AbstractWheelTextAdapter adapter;
	private int visibleItems = 5;
	private int currentItem;
	private float offset;
	private float lastY;
	private boolean scrolling;
	private View itemView;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint centerPaint = new Paint();

	public WheelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		centerPaint.setColor(Color.argb(0x40, 0x4C, 0xAF, 0x50));
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter)
	{
		this.adapter = adapter;
		itemView = null;
		setCurrentItem(currentItem);
		requestLayout();
	}

	public void setVisibleItems(int count)
	{
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem()
	{
		return currentItem;
	}

	public void setCurrentItem(int index)
	{
		int count = adapter != null ? adapter.getItemsCount() : 0;
		currentItem = Math.max(0, Math.min(index, count - 1));
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener)
	{
		scrollingListeners.add(listener);
	}

	/** The item view set up for index and measured at this wheel's width. */
	private View itemView(int index, int width)
	{
		itemView = adapter.getItem(index, itemView, getContext());
		itemView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemView.layout(0, 0, itemView.getMeasuredWidth(), itemView.getMeasuredHeight());
		return itemView;
	}

	private int itemHeight()
	{
		return adapter == null || adapter.getItemsCount() == 0 ? 1
				: Math.max(1, itemView(currentItem, Math.max(getWidth(), 1)).getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = adapter == null || adapter.getItemsCount() == 0 ? 0
				: itemView(currentItem, Math.max(width, 1)).getMeasuredHeight() * visibleItems;
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (adapter == null || adapter.getItemsCount() == 0)
			return;
		int itemHeight = itemHeight();
		float centerTop = (getHeight() - itemHeight) / 2f;
		canvas.drawRect(0, centerTop, getWidth(), centerTop + itemHeight, centerPaint);
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++)
		{
			if (i < 0 || i >= adapter.getItemsCount())
				continue;
			View view = itemView(i, getWidth());
			canvas.save();
			canvas.translate(0, centerTop + (i - currentItem) * itemHeight + offset);
			view.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (adapter == null || !isEnabled())
			return false;
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!scrolling)
				{
					scrolling = true;
					for (OnWheelScrollListener l : scrollingListeners)
						l.onScrollingStarted(this);
				}
				offset += event.getY() - lastY;
				lastY = event.getY();
				int itemHeight = itemHeight();
				while (offset > itemHeight / 2f && currentItem > 0)
				{
					currentItem--;
					offset -= itemHeight;
				}
				while (offset < -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1)
				{
					currentItem++;
					offset += itemHeight;
				}
				offset = Math.max(-itemHeight / 2f, Math.min(offset, itemHeight / 2f));
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				offset = 0;
				invalidate();
				if (scrolling)
				{
					scrolling = false;
					for (OnWheelScrollListener l : scrollingListeners)
						l.onScrollingFinished(this);
				}
				break;
		}
		return true;
	}
}
