package de.evlator.schlankfit.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import de.evlator.schlankfit.ui.util.GraphicUtils;
import de.evlator.schlankfit.ui.util.MeasureUtils;
import de.evlator.schlankfit.ui.util.ViewUtil;

import java.util.Arrays;

/**
 * Draws one drawable scaled to fit its padded area (adjustViewBounds true) or to cover it and be
 * clipped (false), positioned by gravity.
 */
public class ScaleFitImageView extends View implements IViewMaxSize {

    private static final int[]  ATTRS;
    private static final int    ATTR_SRC;
    private static final int    ATTR_GRAVITY;
    private static final int    ATTR_ADJUST_VIEW_BOUNDS;

    static {
        // obtainStyledAttributes needs ascending attribute ids, so the indices are looked up after
        // sorting instead of following declaration order.
        ATTRS = new int[] {
            android.R.attr.gravity,
            android.R.attr.src,
            android.R.attr.adjustViewBounds
        };

        // make sure the array is sorted (ASC)
        Arrays.sort(ATTRS);

        // setup map
        ATTR_SRC                = Arrays.binarySearch(ATTRS, android.R.attr.src);
        ATTR_GRAVITY            = Arrays.binarySearch(ATTRS, android.R.attr.gravity);
        ATTR_ADJUST_VIEW_BOUNDS = Arrays.binarySearch(ATTRS, android.R.attr.adjustViewBounds);
    }

    // -------------------->    member fields

    private Drawable    mDrawable;
    private ColorFilter mColorFilter;

    private int     mGravity = Gravity.CENTER;

    private final Point         mDimension = new Point();
    private final Rect          mContainer = new Rect();

    private int mMaxWidth = -1;
    private int mMaxHeight = -1;
    private boolean mAdjustViewBounds = true;

    // -------------------->    ctor

    public ScaleFitImageView(final Context context) {
        this(context, null);
    }

    public ScaleFitImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleFitImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // parse attributes
        if (attrs != null) {

            // parse primary attributes
            ViewUtil.parseAttributes(this, attrs, defStyle);

            // parse secondary attributes and override previously set ones
            final TypedArray array = getContext().obtainStyledAttributes(attrs, ATTRS);

            // These override anything parseAttributes set. A missing src yields a null drawable.
            mDrawable           = array.getDrawable(ATTR_SRC);
            if (mDrawable != null) mDrawable.setCallback(this);
            mGravity            = array.getInt(ATTR_GRAVITY, Gravity.CENTER);
            mAdjustViewBounds   = array.getBoolean(ATTR_ADJUST_VIEW_BOUNDS, true);

            array.recycle();
        }
    }

    // -------------------->    Overrides

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // check if drawable is stateful
        final Drawable drawable = mDrawable;

        if (drawable != null && drawable.isStateful()) {
            drawable.setState(getDrawableState());
        }
    }

    @Override
    public void invalidateDrawable(final Drawable drawable) {
        // Empty bounds mean the drawable has not been laid out yet, so bounds are computed from
        // the current size before it draws. A relayout follows because the drawable's intrinsic
        // size may have changed.
        if (verifyDrawable(drawable) && drawable == mDrawable) {

            if (drawable.getBounds().isEmpty()) {
                // initialize the drawable bounds the first time
                updateDrawable(getWidth(), getHeight());
            }

            requestLayout();
        }

        super.invalidateDrawable(drawable);
    }

    @Override
    protected boolean verifyDrawable(final Drawable who) {
        return who != null ? (who == mDrawable ? true : super.verifyDrawable(who)) : false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The same max-size rule as FrameLayout: it applies only to non-EXACTLY specs and keeps a
        // smaller AT_MOST bound of the parent.
        if (mMaxWidth != -1 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(mMaxWidth, MeasureSpec.getSize(widthMeasureSpec)) : mMaxWidth, MeasureSpec.AT_MOST);
        }

        if (mMaxHeight != -1 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(mMaxHeight, MeasureSpec.getSize(heightMeasureSpec)) : mMaxHeight, MeasureSpec.AT_MOST);
        }

        final Drawable child = mDrawable;

        int childWidth, childHeight;

        // An intrinsic size of -1 means the drawable has no size of its own, so default measuring
        // is used.
        if (child != null
                && (childWidth = child.getIntrinsicWidth()) != -1
                && (childHeight = child.getIntrinsicHeight()) != -1) {

            if (mAdjustViewBounds) {
                MeasureUtils.measureDimensionWithAspectRatio(
                    childWidth,
                    childHeight,
                    getPaddingLeft(),
                    getPaddingTop(),
                    getPaddingRight(),
                    getPaddingBottom(),
                    widthMeasureSpec,
                    heightMeasureSpec,
                    mDimension
                );
            } else {
                MeasureUtils.measureDimensionWithAspectRatioOverscan(
                    childWidth,
                    childHeight,
                    getPaddingLeft(), getPaddingTop(),
                    getPaddingRight(), getPaddingBottom(),
                    widthMeasureSpec,
                    heightMeasureSpec,
                    mDimension
                );
            }

            setMeasuredDimension(mDimension.x, mDimension.y);
        } else {

            // delegate size measurement
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        updateDrawable(right - left, bottom - top);
    }

    private void updateDrawable(final int width, final int height) {
        if (mDrawable != null) {

            final int childWidth    = mDrawable.getIntrinsicWidth();
            final int childHeight   = mDrawable.getIntrinsicHeight();

            // Content area inside the padding. Gravity.apply then shrinks or grows it in place to
            // the scaled drawable size.
            mContainer.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());

            if (childWidth != -1 && childHeight != -1) {

                final float s;

                if (mAdjustViewBounds) {
                    s = GraphicUtils.measureScale(mContainer.width(), mContainer.height(), childWidth, childHeight);
                } else {
                    s = GraphicUtils.measureScaleOverscan(mContainer.width(), mContainer.height(), childWidth, childHeight);
                }

                // Scaled sizes are rounded: with s = 1.5, a 33×20 drawable becomes 50×30.
                Gravity.apply(mGravity, Math.round((float) childWidth * s), Math.round((float) childHeight * s), mContainer, mContainer);

                mDrawable.setBounds(mContainer);
            }
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (mDrawable != null) {

            // save canvas
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            // Clips to the padded area so an overscanned drawable does not paint over the padding.
            canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());

            // draw drawable
            mDrawable.draw(canvas);

            // restore canvas
            canvas.restore();
        }
    }

    // -------------------->    API

    public void setImageDrawable(final Drawable drawable) {
        // The old drawable loses its callback so it stops invalidating this view. Its color filter
        // is cleared only if this view had set one.
        if (mDrawable != drawable) {

            // unregister old drawable
            if (mDrawable != null) {

                // remove callback
                mDrawable.setCallback(null);

                // reset color filter
                if (mColorFilter != null) {
                    mDrawable.clearColorFilter();
                }
            }

            // set new drawable
            mDrawable = drawable;

            // configure new drawable
            if (drawable != null) {

                drawable.setCallback(this);

                // apply color filter
                if (mColorFilter != null) {
                    drawable.setColorFilter(mColorFilter);
                }
            }

            // Relayout because the intrinsic size may differ; new bounds are set in onLayout.
            requestLayout();
            invalidate();
        }
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public ColorFilter getColorFilter() {
        return mColorFilter;
    }

    /**
     * The filter is remembered and applied to drawables set later; null clears it from the current
     * drawable.
     */
    public void setColorFilter(final ColorFilter colorFilter) {
        if (mColorFilter != colorFilter) {

            // set new color filter
            mColorFilter = colorFilter;

            if (mDrawable != null) {

                if (colorFilter != null) {
                    mDrawable.setColorFilter(colorFilter);
                } else {
                    mDrawable.clearColorFilter();
                }
            }
        }
    }

    // -------------------->    IViewMaxSize Implemenation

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

    /**
     * Check if image is measured as much as possible while preserving its aspect ratio.
     * @return A value of true means fit image dimensions within its constraints while preserving its aspect ratio, false means scale and overscan image.
     */
    public boolean isAdjustViewBounds() {
        return mAdjustViewBounds;
    }

    /**
     * Request image to be measured as much as possible while preserving its aspect ratio.
     * @param adjustViewBounds A value of true means fit image dimensions within its constraints while preserving its aspect ratio, false means scale and overscan image.
     */
    public void setAdjustViewBounds(final boolean adjustViewBounds) {
        if (mAdjustViewBounds != adjustViewBounds) {
            mAdjustViewBounds = adjustViewBounds;

            requestLayout();
        }
    }
}
