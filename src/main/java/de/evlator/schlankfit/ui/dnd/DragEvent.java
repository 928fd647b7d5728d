/*
 * The event handed to DragAdapter.onDragEvent, kept in a small pool. obtain takes the head of a
 * linked free list under a shared lock, or allocates a new event. It then sets action and data.
 * recycle pushes the event back unless the pool already holds MAX_POOL_SIZE events, in which case
 * it is left to the garbage collector. Callers obtain, dispatch and then recycle, and must not
 * touch an event after recycling it. Handlers reply by their return value, and may also set
 * newState.
 */
package de.evlator.schlankfit.ui.dnd;

import android.util.SparseArray;

public final class DragEvent {

	public static final int ACTION_DRAG_STARTED = 1;

	public static final int ACTION_DRAG_ENTERED = 2;

	public static final int ACTION_DRAG_LOCATION = 3;

	public static final int ACTION_DRAG_EXITED = 4;

	public static final int ACTION_DROP = 5;

	public static final int ACTION_DRAG_ENDED = 6;

	private static DragEvent aPool;

	private static int MAX_POOL_SIZE = 10;

	private static int aPoolSize;

	private static Object aPoolSync = new Object();

	/**
	 * Link in the free list; set only while the event sits in the pool behind another.
	 */
	private DragEvent aNext;

	public int action;

	/**
	 * Point in the target's content coordinates; DragAdapter sets it for LOCATION and DROP.
	 */
	public int x, y;

	public DragData data;

	/**
	 * For ENDED: the value the DROP handler returned, or false if there was no drop.
	 */
	public boolean result;

	/**
	 * Drawable state the handler asks for; DragAdapter applies it to the drag drawable, and null
	 * keeps the current state.
	 */
	public int[] newState;

	DragEvent() {
		// use obtain()
	}

	static DragEvent obtain(int action, DragData data) {
		DragEvent ev;
		synchronized(aPoolSync) {
			if (aPool != null) {
				ev = aPool;
				aPool = aPool.aNext;
				aPoolSize--;
				ev.aNext = null;
			} else {
				ev = new DragEvent();
			}
		}
		ev.action = action;
		ev.data = data;
		return ev;
	}

	void recycle() {
		if (aNext != null) {
			// A set link means the event is already in the pool.
			throw new RuntimeException("recycled twice");
		}
		synchronized(aPoolSync) {
			if (aPoolSize < MAX_POOL_SIZE) {
				aNext = aPool;
				aPool = this;
				aPoolSize++;
			}
		}
	}

	private static final SparseArray<String> ACTION_SYMBOLIC_NAMES = new SparseArray<String>();
	static {
		ACTION_SYMBOLIC_NAMES.append(ACTION_DRAG_STARTED, "ACTION_DRAG_STARTED");
		ACTION_SYMBOLIC_NAMES.append(ACTION_DRAG_ENTERED, "ACTION_DRAG_ENTERED");
		ACTION_SYMBOLIC_NAMES.append(ACTION_DRAG_LOCATION, "ACTION_DRAG_LOCATION");
		ACTION_SYMBOLIC_NAMES.append(ACTION_DRAG_EXITED, "ACTION_DRAG_EXITED");
		ACTION_SYMBOLIC_NAMES.append(ACTION_DROP, "ACTION_DROP");
		ACTION_SYMBOLIC_NAMES.append(ACTION_DRAG_ENDED, "ACTION_DRAG_ENDED");
	}

	/**
	 * Unknown actions fall back to their number, so 7 gives "7".
	 */
	static String actionToString(int action) {
		String result = ACTION_SYMBOLIC_NAMES.get(action);
		if (result == null) {
			result = Integer.toString(action);
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("DragEvent { action=").append(actionToString(action));
		// Coordinates are printed only for STARTED, LOCATION and DROP, and the result only for
		// ENDED.
		if ((action == ACTION_DRAG_STARTED) || (action == ACTION_DRAG_LOCATION) || (action == ACTION_DROP)) {
			b.append(", x=").append(x);
			b.append(", y=").append(y);
		}
		if (action == ACTION_DRAG_ENDED) {
			b.append(", result=").append(result);
		}
		b.append(" }");
		return b.toString();
	}

}
