package com.galtevo;

/** Told when a wheel starts scrolling and when the scroll has settled on an item. */
public interface OnWheelScrollListener
{
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
