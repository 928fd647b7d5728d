/* Stand-in for the SmartAdServer SDK, which no registry here serves: the placeholder ad's element. */
package com.smartadserver.android.library.model;

public class SASAdElement {
    private final int portraitWidth, portraitHeight;

    public SASAdElement(int portraitWidth, int portraitHeight) {
        this.portraitWidth = portraitWidth;
        this.portraitHeight = portraitHeight;
    }

    public int getPortraitWidth() { return portraitWidth; }
    public int getPortraitHeight() { return portraitHeight; }
}
