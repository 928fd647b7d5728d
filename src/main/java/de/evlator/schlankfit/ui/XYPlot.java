/*
 * Subclasses the androidplot XYPlot only to change how its background is painted; the constructors
 * pass their arguments straight through.
 */
package de.evlator.schlankfit.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.androidplot.Plot;

public class XYPlot extends com.androidplot.xy.XYPlot {

    public XYPlot(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public XYPlot(final Context context, final AttributeSet attributes) {
        super(context, attributes);
    }

    public XYPlot(final Context context, final String title, final Plot.RenderMode renderMode) {
        super(context, title, renderMode);
    }

    public XYPlot(final Context context, final String title) {
        super(context, title);
    }

    @Override
    protected void drawBackground(final Canvas canvas, final RectF dims) {
        // Fills the whole canvas with one fixed color, ignoring dims, in place of the library's
        // own background drawing.
        canvas.drawColor(0xffebebeb);
    }
}
