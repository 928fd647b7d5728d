/*
 * Orders recipes by title with a German collator at secondary strength, so case is ignored but
 * accents and umlauts still separate titles.
 */
package de.evlator.schlankfit.data;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class NameComparator implements Comparator<Recipe>
{
	/**
	 * Die Vergleichsregeln
	 */
	@Override
	public int compare(Recipe a, Recipe b)
	{
		Collator germanCollator = Collator.getInstance(Locale.GERMAN);
		germanCollator.setStrength(Collator.SECONDARY);
		int val = germanCollator.compare(a.getTitle(), b.getTitle());

		return val;
	}
}
