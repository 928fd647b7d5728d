package de.evlator.schlankfit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import de.evlator.schlankfit.ui.util.ViewUtil;

/**
 * FrameLayout with optional maximum width and height; -1 on an axis means no limit.
 */
public class FrameLayout extends android.widget.FrameLayout implements IViewMaxSize {

    private int mMaxWidth;
    private int mMaxHeight;

    public FrameLayout(final Context context) {
        this(context, null);
    }

    public FrameLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // init
        mMaxWidth = -1;
        // Both limits start at -1 (unlimited) before attributes are parsed.
        mMaxHeight = -1;

        // parse attrs
        ViewUtil.parseAttributes(this, attrs, defStyle);
    }

    // --------------------->    Overrides

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The limit applies only when the parent does not fix the size. The smaller bound wins, so
        // parent AT_MOST 300 with a max of 500 stays AT_MOST 300. UNSPECIFIED becomes AT_MOST max.
        final int w = mMaxWidth != -1 && View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.EXACTLY ? View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.AT_MOST ? Math.min(mMaxWidth, View.MeasureSpec.getSize(widthMeasureSpec)) : mMaxWidth, View.MeasureSpec.AT_MOST) : widthMeasureSpec;
        final int h = mMaxHeight != -1 && View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY ? View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.AT_MOST ? Math.min(mMaxHeight, View.MeasureSpec.getSize(heightMeasureSpec)) : mMaxHeight, View.MeasureSpec.AT_MOST) : heightMeasureSpec;

        super.onMeasure(w, h);
    }

    //-------------------->    IViewMaxSize implementation

    /**
     * @return The maxWidth limit in pixels or -1 if unbounded (default).
     */
    @Override
    public int getMaxWidth() {
        return mMaxWidth;
    }

    /**
     * Set the maxWidth limit in pixels.
     * @param maxWidth The maxWidth limit to set or -1 to disable limit.
     */
    @Override
    public void setMaxWidth(final int maxWidth) {
        // Values below -1 clamp to -1. An unchanged value skips the relayout.
        final int max = Math.max(-1, maxWidth);

        if (mMaxWidth != max) {
            mMaxWidth = max;

            requestLayout();
        }
    }

    /**
     * @return The maxHeight limit in pixels or -1 if unbounded (default).
     */
    @Override
    public int getMaxHeight() {
        return mMaxHeight;
    }

    /**
     * Set the maxHeight limit in pixels.
     * @param maxHeight The maxHeight limit to set or -1 to disable limit.
     */
    @Override
    public void setMaxHeight(final int maxHeight) {
        final int max = Math.max(-1, maxHeight);

        if (mMaxHeight != max) {
            mMaxHeight = max;

            requestLayout();
        }
    }
}
