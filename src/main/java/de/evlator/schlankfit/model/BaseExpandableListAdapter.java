/*
 * Expandable-list adapter that relays change and invalidation events from a shared
 * DataSetObservable to its own observers. It subscribes to the source only while it has observers:
 * the first registration starts observing and the last unregistration stops it. Calls must stay
 * balanced, or the count drifts and the subscription leaks or stops early.
 */
package de.evlator.schlankfit.model;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class BaseExpandableListAdapter extends android.widget.BaseExpandableListAdapter {
	protected BaseExpandableListAdapter(DataSetObservable observable) {
		aSessionObservable = observable;
	}
	
	protected final boolean isObserved() {
		return aObserverCount != 0;
	}
	
	@Override
	public final void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		
		if (aObserverCount++ == 0) {
			startObserving();
		}
	}
	
	@Override
	public final void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		
		if (--aObserverCount == 0) {
			stopObserving();
		}
	}
	
	protected final void notifyObservableChanged() {
		if (aSessionObservable != null) {
			aSessionObservable.notifyChanged();
		}
	}
	
	protected final void notifyObservableInvalidated() {
		if (aSessionObservable != null) {
			aSessionObservable.notifyInvalidated();
		}
	}
	
	protected void observedChanged() {}
	protected void observedInvalidated() {}
	
	/**
	 * Created once and reused, so the same object is registered and later unregistered. Each event
	 * runs the subclass hook before this adapter notifies its own observers.
	 */
	protected final DataSetObserver getSessionObserver() {
		if (aSessionObserver == null) {
			aSessionObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					observedChanged();
					notifyDataSetChanged();
				}
				
				@Override
				public void onInvalidated() {
					observedInvalidated();
					notifyDataSetInvalidated();
				}
			};
		}
		
		return aSessionObserver;
	}
	
	protected void startObserving() {
		if (aSessionObservable != null) {
			aSessionObservable.registerObserver(getSessionObserver());
		}
	}
	
	/**
	 * Skips unregistering when no observer was ever created, meaning startObserving never ran.
	 */
	protected void stopObserving() {
		if (aSessionObservable != null && aSessionObserver != null) {
			aSessionObservable.unregisterObserver(aSessionObserver);
		}
	}
	
	/**
	 * Number of observers registered on this adapter; zero means the source is not being watched.
	 */
	private int aObserverCount;
	
	private DataSetObserver aSessionObserver;
	private final DataSetObservable aSessionObservable;
}
