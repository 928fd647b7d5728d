package com.galtevo;

/** The numbers min..max, each formatted with the given format (e.g. "%02d"). */
public class NumericWheelAdapter extends AbstractWheelTextAdapter
{
	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(int minValue, int maxValue, String format)
	{
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public CharSequence getItemText(int index)
	{
		if (index < 0 || index >= getItemsCount())
			return null;
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getItemsCount()
	{
		return maxValue - minValue + 1;
	}
}
