/*
 * Adapts a plain array for a wheel widget: the item count is the array length, and each item's
 * text is the item itself when it is already a CharSequence, otherwise its toString().
 */
package com.galtevo;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter
{
	private T[] items;
	public ArrayWheelAdapter(T...items)
	{
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index)
	{
		CharSequence result = null;
		// An index outside the array yields null instead of throwing.
		if (index >= 0 && index < items.length) {
			T item = items[index];
			if (item instanceof CharSequence) {
				result = (CharSequence)item;
			} else {
				result = item.toString();
			}
		}

		return result; 
	}

	@Override
	public int getItemsCount()
	{
		return items.length;
	}
}
