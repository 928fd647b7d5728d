package de.evlator.schlankfit.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views by position. The caller may pass a previously returned view as convertView,
 * so implementations must check its type before reusing it.
 */
public interface FlowAdapter {
	/**
	 * Get a View that displays the data at the specified position in the data set.
	 *
	 * @param position The position of the item within the adapter's data set of the item whose view
	 *        we want.
	 * @param convertView The old view to reuse, if possible. Note: You should check that this view
	 *        is non-null and of an appropriate type before using. If it is not possible to convert
	 *        this view to display the correct data, this method can create a new view.
	 * @param parent The parent that this view will eventually be attached to
	 * @return A View corresponding to the data at the specified position.
	 */
	public View getFlowView(int position, View convertView, ViewGroup parent);
}
