package de.evlator.schlankfit.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.widget.Adapter;

import de.evlator.schlankfit.ui.util.ViewUtil;

/**
 * Simple base class for adapter views
 * 
 */
public abstract class AdapterView<T extends Adapter> extends android.widget.AdapterView<T> {
	/**
	 * Alpha stored by this class only below API 11; from API 11 on the framework's own alpha is
	 * read and written instead.
	 */
	private float aBackportAlpha= 1f;	
	
	/**
	 * The default constructor, don't call directly
	 */
	public AdapterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		ViewUtil.parseAttributes(this, attrs, defStyleAttr);
	}

	/**
	 * Not allowed for xml inflation, so don't call directly
	 */
	public AdapterView(Context context) {
		this(context, null);
	}

    /**
	 * Called when inflating in xml
	 */
	public AdapterView(Context context, AttributeSet attrs) {
         this(context, attrs, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		TouchDelegate delegate= getTouchDelegate();
		// The touch delegate gets the event first; the normal handling runs only if there is no
		// delegate or it does not consume the event.
		return (delegate != null && delegate.onTouchEvent(event)) ? true : super.onTouchEvent(event);
	}

	/**
     * Get the alpha value of the view
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public float getAlpha() {
    	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? super.getAlpha() : aBackportAlpha;
    }

    /**
     * Set the alpha value of the view 
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setAlpha(float alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	super.setAlpha(alpha);
        }
        else if (aBackportAlpha != alpha) {
            aBackportAlpha= alpha;
            // onSetAlpha takes 0..255, so alpha 0.5 passes 127. The view is redrawn only when
            // onSetAlpha returns true.
            if (onSetAlpha((int) (0xFF * alpha))) {
                invalidate();
            }    		
    	}
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
    	// Below API 11 the children are drawn into an offscreen layer composited with the stored
    	// alpha. Fully opaque drawing skips the layer.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && aBackportAlpha < 1f) {
    		// 4 = has alpha layer save flag
    		int count= canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), (int)(aBackportAlpha * 255), 4);
    		super.dispatchDraw(canvas);
            canvas.restoreToCount(count);
    	}
    	else {
    		super.dispatchDraw(canvas);
    	}
    }
}
