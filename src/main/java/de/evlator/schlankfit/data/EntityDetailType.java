package de.evlator.schlankfit.data;

import java.util.Locale;

/**
 * Lists all entity detail views available.
 */
public enum EntityDetailType {


    RECIPE, DIET, DIETDAY, WEIGHT, ACTIVE_DIET,

    /**
     * Fallback for entities without a matching type.
     */
    OTHER;


    /**
     * Returns the type matching an entity's class name.
     */
    public static EntityDetailType byEntity(final Entity<?> e) {

        // Matches the upper-cased simple class name against the constant names, e.g. DietDay maps
        // to DIETDAY. No match gives OTHER.
        String cl = e.getClass().getSimpleName();
        cl = cl.toUpperCase(Locale.US);

        for (EntityDetailType t : EntityDetailType.values()) {
            if (t.name().equals(cl))
                return t;

        }

        // fall back!
        return OTHER;
    }

}
