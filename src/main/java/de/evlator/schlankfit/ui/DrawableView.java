package de.evlator.schlankfit.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

public class DrawableView extends ViewGroup {
	
	private Drawable aDrawable;

	public DrawableView(final Context context) {
		super(context);
		
		// tell the framework that this view is essential, therefore draw events are required
		setWillNotDraw(false);
	}

	// useful to emulate ImageView.setImageDrawable()
	public void setDrawable(final Drawable drawable) {
		// The old drawable's callback is cleared so it can no longer invalidate this view.
		if (aDrawable != drawable) {
			if (aDrawable != null)
				aDrawable.setCallback(null);
			aDrawable= drawable;
			if (aDrawable != null)
				aDrawable.setCallback(this); // trigger repaint on invalidate()
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Without this check, invalidation requests from aDrawable would be ignored and it would
		// not repaint.
		return super.verifyDrawable(who) || who == aDrawable;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if (aDrawable != null)
			aDrawable.draw(canvas);
	}

	/**
	 * Children are never positioned; this group only paints its drawable.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

}
