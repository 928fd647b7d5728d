package de.evlator.schlankfit.data;

import java.util.Comparator;

/** Orders recipes by preparation time in minutes, then by title; equal times stay together. */
public class TimeComparator implements Comparator<Recipe>
{
	private final NameComparator byName = new NameComparator();

	@Override
	public int compare(Recipe a, Recipe b)
	{
		int val = Integer.compare(minutes(a), minutes(b));
		return val != 0 ? val : byName.compare(a, b);
	}

	private static int minutes(Recipe r)
	{
		try {
			return Integer.parseInt(r.getDuration());
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}
}
