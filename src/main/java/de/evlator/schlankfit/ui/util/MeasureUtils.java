/*
 * Computes a view's measured size from its content size and the MeasureSpecs given to onMeasure.
 * getMeasuredSize handles one dimension. The two measureDimensionWithAspectRatio methods scale the
 * content uniformly to fit the space left after padding, using GraphicUtils.measureScale.
 * measureDimensionWithAspectRatioOverscan uses measureScaleOverscan, so the content covers that
 * space and may exceed it on one axis. Results go into the caller's Point, or into a new one when
 * it is null, which is then returned.
 */
package de.evlator.schlankfit.ui.util;

import android.graphics.Point;
import android.view.View.MeasureSpec;

public final class MeasureUtils {
	private MeasureUtils() {
	}

	/**
	 * AT_MOST caps the content size at the spec size, EXACTLY takes the spec size, and
	 * UNSPECIFIED, having no case, keeps the content size; for example content 300 with AT_MOST
	 * 200 gives 200, and with AT_MOST 400 gives 300.
	 */
	public static int getMeasuredSize(final int contentSize, final int measureSpec) {
		int size = contentSize;

		switch (MeasureSpec.getMode(measureSpec)) {
			case MeasureSpec.AT_MOST: {
				size = Math.min(contentSize, MeasureSpec.getSize(measureSpec));
				break;
			}

			case MeasureSpec.EXACTLY: {
				size = MeasureSpec.getSize(measureSpec);
				break;
			}
		}

		return size;
	}

	/**
	 * Same as the full form with all four paddings set to zero.
	 */
	public static Point measureDimensionWithAspectRatio(final int contentWidth, final int contentHeight, final int widthMeasureSpec, final int heightMeasureSpec, Point pDimension) {
		return measureDimensionWithAspectRatio(contentWidth, contentHeight, 0, 0, 0, 0, widthMeasureSpec, heightMeasureSpec, pDimension);
	}

	public static Point measureDimensionWithAspectRatio(final int contentWidth, final int contentHeight, final int paddingLeft, final int paddingTop, final int paddingRight, final int paddingBottom, final int widthMeasureSpec_, final int heightMeasureSpec_, Point pDimension) {
		final int widthMeasureSpecMode = MeasureSpec.getMode(widthMeasureSpec_);
		final int widthMeasureSpecSize = MeasureSpec.getSize(widthMeasureSpec_);
		final int heightMeasureSpecMode = MeasureSpec.getMode(heightMeasureSpec_);
		final int heightMeasureSpecSize = MeasureSpec.getSize(heightMeasureSpec_);

		// When the caller passes a Point it is filled in place, so no object is allocated on each
		// measure pass.
		if (pDimension == null) {
			pDimension = new Point();
		}

		// Are both sizes expected to be exact?
		if ((widthMeasureSpecMode == MeasureSpec.EXACTLY) && (heightMeasureSpecMode == MeasureSpec.EXACTLY)) {
			pDimension.x = widthMeasureSpecSize;
			pDimension.y = heightMeasureSpecSize;
		}
		// Are both sizes expected to be unbounded?
		else if ((widthMeasureSpecMode == MeasureSpec.UNSPECIFIED) && (heightMeasureSpecMode == MeasureSpec.UNSPECIFIED)) {
			pDimension.x = contentWidth + paddingLeft + paddingRight;
			pDimension.y = contentHeight + paddingTop + paddingBottom;
		}
		// Sizes are bounded...
		else {
			final float scale;

			// Is the width size unbounded?
			if (widthMeasureSpecMode == MeasureSpec.UNSPECIFIED) {
				// Integer.MAX_VALUE as the target width makes the width ratio huge, so
				// measureScale falls back to the height ratio; for example available height 200
				// with 100x50 content gives 200/50 = 4.
				final int contentWidth_ = Integer.MAX_VALUE;

				scale = GraphicUtils.measureScale(contentWidth_, (heightMeasureSpecSize - paddingTop - paddingBottom), contentWidth, contentHeight);
			}
			// Is the height size unbounded?
			else if (heightMeasureSpecMode == MeasureSpec.UNSPECIFIED) {
				// Only the width constrains here, so the scale is the available width divided by
				// contentWidth.
				scale = GraphicUtils.measureScale((widthMeasureSpecSize - paddingLeft - paddingRight), contentWidth);
			}
			// Both sizes are bounded...
			else {
				// measureScale keeps the smaller ratio: 200x100 space and 100x100 content give
				// width ratio 2, but 100/2 = 50 is below 100, so the scale becomes 100/100 = 1.
				scale = GraphicUtils.measureScale((widthMeasureSpecSize - paddingLeft - paddingRight), (heightMeasureSpecSize - paddingTop - paddingBottom), contentWidth, contentHeight);
			}

			if (widthMeasureSpecMode == MeasureSpec.EXACTLY) {
				pDimension.x = widthMeasureSpecSize;
			}
			else if (widthMeasureSpecMode == MeasureSpec.AT_MOST) {
				// AT_MOST uses the scaled content plus padding but never more than the spec size.
				pDimension.x = Math.min(widthMeasureSpecSize, Math.round(contentWidth * scale) + paddingLeft + paddingRight);
			}
			// unbounded width
			else {
				pDimension.x = Math.round(contentWidth * scale) + paddingLeft + paddingRight;
			}

			if (heightMeasureSpecMode == MeasureSpec.EXACTLY) {
				pDimension.y = heightMeasureSpecSize;
			}
			else if (heightMeasureSpecMode == MeasureSpec.AT_MOST) {
				pDimension.y = Math.min(heightMeasureSpecSize, Math.round(contentHeight * scale) + paddingTop + paddingBottom);
			}
			// unbounded height
			else {
				pDimension.y = Math.round(contentHeight * scale) + paddingTop + paddingBottom;
			}
		}

		return pDimension;
	}

	/**
	 * @see android.view.View#measure(int, int)
	 */
	public static Point measureDimensionWithAspectRatioOverscan(final int contentWidth, final int contentHeight, final int paddingLeft, final int paddingTop, final int paddingRight, final int paddingBottom, final int widthMeasureSpec, final int heightMeasureSpec, Point pDimension) {
		/*
		 * The size information embedded in the spec.
		 */
		final int widthMeasureSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		final int widthMeasureSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		final int heightMeasureSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightMeasureSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		if (pDimension == null) {
			pDimension = new Point();
		}

		// Are both sizes expected to be exact?
		if ((widthMeasureSpecMode == MeasureSpec.EXACTLY) && (heightMeasureSpecMode == MeasureSpec.EXACTLY)) {
			pDimension.x = widthMeasureSpecSize;
			pDimension.y = heightMeasureSpecSize;
		}
		// Are both sizes expected to be unbounded?
		else if ((widthMeasureSpecMode == MeasureSpec.UNSPECIFIED) && (heightMeasureSpecMode == MeasureSpec.UNSPECIFIED)) {
			pDimension.x = contentWidth + paddingLeft + paddingRight;
			pDimension.y = contentHeight + paddingTop + paddingBottom;
		}
		// Sizes are bounded...
		else {
			final float scale;

			// Is the width size unbounded?
			if (widthMeasureSpecMode == MeasureSpec.UNSPECIFIED) {
				final int contentWidth_ = Integer.MAX_VALUE;

				scale = GraphicUtils.measureScaleOverscan(contentWidth_, (heightMeasureSpecSize - paddingTop - paddingBottom), contentWidth, contentHeight);
			}
			// Is the height size unbounded?
			else if (heightMeasureSpecMode == MeasureSpec.UNSPECIFIED) {
				scale = GraphicUtils.measureScale((widthMeasureSpecSize - paddingLeft - paddingRight), contentWidth);
			}
			// Both sizes are bounded...
			else {
				// measureScaleOverscan keeps the larger ratio so the content fills both axes:
				// 200x100 space and 100x100 content keep ratio 2, because 100/2 = 50 is not above
				// 100, giving 200x200 before clamping.
				scale = GraphicUtils.measureScaleOverscan((widthMeasureSpecSize - paddingLeft - paddingRight), (heightMeasureSpecSize - paddingTop - paddingBottom), contentWidth, contentHeight);
			}

			// The scaled size may exceed the spec on one axis; the checks below clamp it to the
			// spec size, always for EXACTLY and for AT_MOST only when it is larger, so the example
			// above ends as 200x100.
			pDimension.x = Math.round(contentWidth * scale) + paddingLeft + paddingRight;
			pDimension.y = Math.round(contentHeight * scale) + paddingTop + paddingBottom;

			// check wether content fits within given space (not box size)
			if (widthMeasureSpecMode == MeasureSpec.EXACTLY || ((widthMeasureSpecMode == MeasureSpec.AT_MOST) && (pDimension.x > widthMeasureSpecSize))) {
				pDimension.x = widthMeasureSpecSize;
			}

			// check wether content fits within given space (not box size)
			if (heightMeasureSpecMode == MeasureSpec.EXACTLY || ((heightMeasureSpecMode == MeasureSpec.AT_MOST) && (pDimension.y > heightMeasureSpecSize))) {
				pDimension.y = heightMeasureSpecSize;
			}
		}

		return pDimension;
	}
}
