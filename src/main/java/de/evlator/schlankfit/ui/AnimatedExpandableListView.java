package de.evlator.schlankfit.ui;

import android.content.Context;
import android.util.AttributeSet;

/** The navigation list: groups open and close with the platform's animated scroll. */
public class AnimatedExpandableListView extends ExpandableListView {

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean expandGroupWithAnimation(int groupPos) {
		return expandGroup(groupPos, true);
	}

	public boolean collapseGroupWithAnimation(int groupPos) {
		return collapseGroup(groupPos);
	}
}
