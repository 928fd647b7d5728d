/*
 * Adds case-insensitive name ordering and a flag on the first entity of each run of names sharing
 * a first character.
 */
package de.evlator.schlankfit.data;

import org.json.JSONObject;

public abstract class AlphabetSupportEntity<T extends Entity<T>> extends Entity<T> {

    public boolean alphabetChapterFirst = false;

    protected AlphabetSupportEntity(final JSONObject json) {
        super(json);
    }

    @Override
    public int compareTo(final T catalog) {
        return this.name.compareToIgnoreCase(catalog.name);
    }

    /**
     * Expects a name-sorted array of AlphabetSupportEntity with non-empty names; for Apfel,
     * Avocado, Birne it flags Apfel and Birne.
     */
    public final static Entity[] markChapterFirst(final Entity[] c) {

        if (c.length > 0) {
            char last = '\0';
            for (Entity e : c) {
                if (e.name.charAt(0) != last) {
                    last = e.name.charAt(0);
                    ((AlphabetSupportEntity) e).alphabetChapterFirst = true;
                }
            }
        }

        return c;
    }
}
