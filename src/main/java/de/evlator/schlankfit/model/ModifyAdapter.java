/*
 * Lists the editing operations a list adapter offers for items of type T: adding, removing and
 * sorting by item or id, tracking a moving item, and switching a delete mode on and off.
 */
package de.evlator.schlankfit.model;

public interface ModifyAdapter<T> {

	public boolean isModifiable();

	public boolean addItem(final long pItemID);
	public boolean addItem(final T pItem);
	public boolean removeItem(final long pItemID);
	public boolean removeItem(final T pItem);
	public boolean sortItem(final long pItemID, final long pInsertBeforeID);
	public boolean sortItem(final T pItem, final long pInsertBeforeID);

	public long getMovingItemId();
	public boolean setMovingItem(final long pItemID);
	public boolean hasItem(final long pItemID);

	public void toggleDelete();
	public void clearDelete();
	public void setDelete(boolean pDoDelete);
}
