package de.evlator.schlankfit.ui.util;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Static helpers only, so there are no instances.
 */
public class GraphicUtils {
    private GraphicUtils() {
    }

    /**
     * Euclidean distance between two points. This distance calculation is
     * known as Pythagorean theorem. It will return an absolute distance (a
     * positive value).
     * 
     * @param pt1
     * @param pt2
     * @see PointF#length()
     */
    public static float distance(PointF pt1, PointF pt2) {
        return distance(pt1.x, pt1.y, pt2.x, pt2.y);
    }

    public static float distance(PointF pt1, float x, float y) {
        return distance(pt1.x, pt1.y, x, y);
    }

    public static float distance(MotionEvent pt1, float x, float y) {
        return distance(pt1.getX(), pt1.getY(), x, y);
    }

    public static float distance(PointF pt1, MotionEvent pt2) {
        return distance(pt1.x, pt1.y, pt2.getX(), pt2.getY());
    }

    /**
     * @see #distance(PointF, PointF)
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        final float dx = x1 - x2;
        final float dy = y1 - y2;

        // The square root is already non-negative. For example, (0,0) to (3,4) gives 5.
        return (float) Math.abs(Math.sqrt(dx * dx + dy * dy));
    }

    /**
     * One-dimensional distance between two values (positive)
     * 
     * @param p1
     * @param p2
     */
    public static float distance(float p1, float p2) {
        return Math.abs(p1 - p2);
    }

    public static float distanceX(PointF pt1, PointF pt2) {
        return distance(pt1.x, pt2.x);
    }

    public static float distanceX(PointF pt1, MotionEvent pt2) {
        return distance(pt1.x, pt2.getX());
    }

    /**
     * The raw variants compare against screen coordinates, so pt1 must be in screen space too.
     */
    public static float distanceRawX(PointF pt1, MotionEvent pt2) {
        return distance(pt1.x, pt2.getRawX());
    }

    public static float distanceX(MotionEvent pt1, float x2) {
        return distance(pt1.getX(), x2);
    }

    public static float distanceRawX(MotionEvent pt1, float x2) {
        return distance(pt1.getRawX(), x2);
    }

    public static float distanceX(PointF pt1, float x2) {
        return distance(pt1.x, x2);
    }

    public static float distanceY(PointF pt1, PointF pt2) {
        return distance(pt1.y, pt2.y);
    }

    public static float distanceY(PointF pt1, MotionEvent pt2) {
        return distance(pt1.y, pt2.getY());
    }

    public static float distanceRawY(PointF pt1, MotionEvent pt2) {
        return distance(pt1.y, pt2.getRawY());
    }

    public static float distanceY(MotionEvent pt1, float x2) {
        return distance(pt1.getY(), x2);
    }

    public static float distanceRawY(MotionEvent pt1, float x2) {
        return distance(pt1.getRawY(), x2);
    }

    public static float distanceY(PointF pt1, float x2) {
        return distance(pt1.y, x2);
    }

    /**
     * Center in the middle of the two points (x0|y0) and (x1|y1)
     * 
     * @param x0
     * @param y0
     * @param x1
     * @param y1
     * @param out
     */
    public static PointF center(float x0, float y0, float x1, float y1, PointF out) {
        // out is overwritten and returned, so callers can reuse one PointF and avoid allocating.
        out.x = (x0 + x1) / 2.0f;
        out.y = (y0 + y1) / 2.0f;

        return out;
    }

    /**
     * @see #center(float, float, float, float, PointF)
     * @param x0
     * @param y0
     * @param x1
     * @param y1
     */
    public static PointF center(float x0, float y0, float x1, float y1) {
        return center(x0, y0, x1, y1, new PointF());
    }

    /**
     * Returns the largest uniform scale at which w x h fits inside targetW x targetH. For a
     * 200x100 target and 100x100 content, the width gives 2, but 100/2 = 50 < 100, so the height
     * wins with 1.
     */
    public static float measureScale(float targetW, float targetH, float w, float h) {
        float scale = targetW / w;

        if ((targetH / scale) < h) {
            scale = targetH / h;
        }

        return scale;
    }

    public static float measureScale(int targetW, int targetH, int w, int h) {
        return measureScale((float) targetW, (float) targetH, (float) w, (float) h);
    }

    public static float measureScale(float targetW, float w) {
        return targetW / w;
    }

    /**
     * Never shrinks: the result is at least 1.
     */
    public static float measureScaleUp(int targetW, int targetH, int w, int h) {
        return Math.max(1.0f, measureScale((float) targetW, (float) targetH, (float) w, (float) h));
    }

    /**
     * Never enlarges: the result is at most 1.
     */
    public static float measureScaleDown(int targetW, int targetH, int w, int h) {
        return Math.min(1.0f, measureScale((float) targetW, (float) targetH, (float) w, (float) h));
    }

    /**
     * Returns the smallest uniform scale at which w x h covers the whole target, so one side may
     * overflow. For a 200x100 target and 100x100 content the scale is 2, giving 200x200.
     */
    public static float measureScaleOverscan(float targetW, float targetH, float w, float h) {
        float scale = targetW / w;

        if ((targetH / scale) > h) {
            scale = targetH / h;
        }

        return scale;
    }

    public static float measureScaleOverscan(int targetW, int targetH, int w, int h) {
        return measureScaleOverscan((float) targetW, (float) targetH, (float) w, (float) h);
    }

    public static float spacing(float x0, float y0, float x1, float y1) {
        float x = x0 - x1;
        float y = y0 - y1;

        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Crop the given Bitmap by removing transparent pixels from its four
     * boundaries. If the whole Bitmap is transparent, the function returns
     * <tt>null</tt>.
     * 
     * @param pBitmap
     */
    public static Bitmap cropBitmapByAlpha(Bitmap pBitmap) {
        if (pBitmap.hasAlpha()) {
            // right and bottom are exclusive bounds. A pixel counts as transparent only when its
            // alpha byte is 0.
            int left = 0, right = pBitmap.getWidth();
            int top = 0, bottom = pBitmap.getHeight();
            boolean transparent = true;

            // top
            for (; transparent && (top < bottom); top += (transparent ? 1 : 0)) {
                for (int x = left; x < right; x++) {
                    transparent = (pBitmap.getPixel(x, top) & 0xFF000000) == 0;

                    if (!transparent) {
                        break;
                    }
                }
            }

            // bottom
            transparent = true;

            for (; transparent && (top < bottom); bottom -= (transparent ? 1 : 0)) {
                for (int x = left; x < right; x++) {
                    transparent = (pBitmap.getPixel(x, bottom - 1) & 0xFF000000) == 0;

                    if (!transparent) {
                        break;
                    }
                }
            }

            // left
            transparent = true;

            // The left and right scans cover only the rows between the top and bottom already
            // found.
            for (; transparent && (left < right); left += (transparent ? 1 : 0)) {
                for (int y = top; y < bottom; y++) {
                    transparent = (pBitmap.getPixel(left, y) & 0xFF000000) == 0;

                    if (!transparent) {
                        break;
                    }
                }
            }

            // right
            transparent = true;

            for (; transparent && (left < right); right -= (transparent ? 1 : 0)) {
                for (int y = top; y < bottom; y++) {
                    transparent = (pBitmap.getPixel(right - 1, y) & 0xFF000000) == 0;

                    if (!transparent) {
                        break;
                    }
                }
            }

            // Recycling here or below invalidates the argument. Callers must use only the return
            // value afterwards.
            if ((left == 0) && (top == 0) && (right == pBitmap.getWidth()) && (bottom == pBitmap.getHeight())) {
                // no need to crop
            }
            // nothing left of the bitmap
            else if ((left == right) || (top == bottom)) {
                pBitmap.recycle();
                pBitmap = null;
            }
            // crop bitmap
            else {
                final Bitmap cropped;

                try {
                    cropped = Bitmap.createBitmap(pBitmap, left, top, right - left, bottom - top);
                } finally {
                    pBitmap.recycle();
                }

                pBitmap = cropped;
            }
        }

        return pBitmap;
    }

    /**
     * Calculates a power of two value for a Bitmap to avoid an
     * OutOfMemoryError.
     * 
     * @param pMaxWidth
     *            if lower or equal 0, the sample size will be set to 1
     * @param pMaxHeight
     *            if lower or equal 0, the sample size will be set to 1
     * @param pRawWidth
     *            if lower or equal 0, the sample size will be set to 1
     * @param pRawHeight
     *            if lower or equal 0, the sample size will be set to 1
     */
    public static int calculateBitmapSampleSize(final int pMaxWidth, final int pMaxHeight, final int pRawWidth, final int pRawHeight) {
        int sampleSize = 1;

        if ((pMaxWidth > 0) && (pMaxHeight > 0) && (pRawWidth > 0) && (pRawHeight > 0)) {
            // These are truncated integer ratios. For a 1000x600 raw size and a 300x300 max the
            // ratios are 3 and 2, so sampleSize is 3, which is then reduced to 2.
            sampleSize = Math.max(pRawWidth / pMaxWidth, pRawHeight / pMaxHeight);

            if (sampleSize > 1) {
                // keep only the highest set bit
                for (int bit = Integer.MIN_VALUE; true; bit >>= 1) {
                    if ((bit & sampleSize) != 0) {
                        sampleSize &= bit;
                        break;
                    }
                }
            }
        }

        return sampleSize;
    }
}
