/*
 * Builds the image carried under the finger in a drag. The view is drawn into a bitmap over a
 * blurred black shadow. A state list layer over it shows a resource drawable in the enabled state
 * and a translucent red tint in any other state. DragAdapter switches between these with its two
 * state sets.
 */
package de.evlator.schlankfit.ui.dnd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import de.evlator.schlankfit.R;

public class DragDrawableBuilder {

	DragDrawableBuilder() {
		// use factory method
	}

	public static Drawable build(View view) {
		// For example, a 100×50 view gives SHADOW 10 and OFFSET 5, so the bitmap is 115×65. A view
		// not yet laid out has a zero side, which Bitmap.createBitmap rejects.
		final int SHADOW = Math.round(Math.min(view.getWidth(), view.getHeight()) / 5.0f);
		final int OFFSET = SHADOW / 2;

		Bitmap bitmap = Bitmap.createBitmap(view.getWidth() + SHADOW + OFFSET, view.getHeight() + SHADOW + OFFSET, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);

		Paint shadow = new Paint();
		shadow.setShadowLayer(SHADOW, 0, 0, 0x7F000000);
		shadow.setColor(Color.BLACK);
		canvas.drawRect(SHADOW, SHADOW, bitmap.getWidth() - SHADOW, bitmap.getHeight() - SHADOW, shadow);
		// Shifts the snapshot by OFFSET, so the view covers x 5 to 105 in the example, over the
		// shadowed rect.
		canvas.translate(OFFSET, OFFSET);
		view.draw(canvas);

		// The empty DISABLED set matches any state, so it must be added after ENABLED, where it
		// acts as the fallback.
		StateListDrawable states = new StateListDrawable();
		states.addState(DragAdapter.ENABLED_STATE_SET, view.getResources().getDrawable(R.drawable.empty));
		// The insets match the snapshot's place in the bitmap, so the tint covers exactly the
		// drawn view.
		states.addState(DragAdapter.DISABLED_STATE_SET, new InsetDrawable(new ColorDrawable(0x2FFF0000), OFFSET, OFFSET, SHADOW, SHADOW));

		Drawable result = new LayerDrawable(new Drawable[] { new BitmapDrawable(view.getResources(), bitmap), states });

		return result;
	}

}
