package de.evlator.schlankfit.ui;

/**
 * Views that cap their measured size per axis; -1 means no cap.
 */
public interface IViewMaxSize {

    /**
     * @return The maxWidth limit in pixels or -1 if unbounded (default).
     */
    int getMaxWidth();

    /**
     * Set the maxWidth limit in pixels.
     * @param maxWidth The maxWidth limit to set or -1 to disable limit.
     */
    void setMaxWidth(int maxWidth);

    /**
     * @return The maxHeight limit in pixels or -1 if unbounded (default).
     */
    int getMaxHeight();

    /**
     * Set the maxHeight limit in pixels.
     * @param maxHeight The maxHeight limit to set or -1 to disable limit.
     */
    void setMaxHeight(int maxHeight);
}
