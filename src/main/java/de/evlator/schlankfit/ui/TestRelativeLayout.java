/*
 * Keeps the view with id titleText clear of the view with id titleImage after each layout, by
 * giving titleText enough left padding to start past the image's right edge.
 */
package de.evlator.schlankfit.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import de.evlator.schlankfit.R;

public class TestRelativeLayout extends RelativeLayout {

    public TestRelativeLayout(Context context) {
        this(context, null);
    }

    public TestRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TestRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        final View titleImage = findViewById(R.id.titleImage);
        final View titleText = findViewById(R.id.titleText);

        if (titleImage != null && titleText != null && titleImage.getVisibility() == View.VISIBLE && titleImage.getMeasuredWidth() > 0) {
            // Example: an image right edge at 120 and a text left edge at 100 give dif 20, so the
            // text gets 25 px of left padding, 5 past the overlap; its other padding sides become
            // zero.
            final int dif = titleImage.getRight() - titleText.getLeft();

            // Once the padding is in place the next pass leaves it, so layout settles.
            if (dif > 0 && titleText.getPaddingLeft() != 5 + dif) {
                titleText.setPadding(5 + dif, 0, 0, 0);
                // The relayout is posted so it runs after the current layout pass instead of
                // inside it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        titleText.requestLayout();
                    }
                });
            }
        }
    }
}
