package de.evlator.schlankfit.ui.util;

/**
 * Alpha getter and setter of a view.
 */
public interface IViewAlphaBackport {
    /**
     * Returns the alpha.
     */
    float getAlpha();

    /**
     * Change the alpha.
     * 
     * @param value
     *            the new alpha
     */
    void setAlpha(float value);
}
