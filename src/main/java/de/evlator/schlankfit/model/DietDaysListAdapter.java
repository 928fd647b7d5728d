/*
 * Shows the days of a diet, using a thumbnail, the day number and a marker on the active day. Any
 * list entry that is not a DietDay is shown as the shared ad container from the base class. Each
 * row is tagged with the day's id, day number and entity, so code holding the row view can read
 * them back.
 */
package de.evlator.schlankfit.model;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.evlator.schlankfit.R;
import de.evlator.schlankfit.data.DietDay;

import java.util.List;

public class DietDaysListAdapter extends ArrayAdapter<DietDay> {
	private final Context context;
	private final List<Object> values;

	public DietDaysListAdapter(Context context, Fragment fragment, List<Object> values) {
		super(context, R.layout.diet_days_list_item, values);
		this.context = context;
		this.values = values;
		this.fragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (values.get(position) instanceof DietDay) {
			// A recycled view is reused only if it is a day row; the ad container has a different
			// id and must not be reused here.
			if (rowView == null || rowView.getId() != R.id.diet_days_list_item) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.diet_days_list_item, parent, false);
			}

			DietDay dietDay = (DietDay) values.get(position);

			ImageView iv = (ImageView) rowView.findViewById(R.id.dietDaysListImage);

			if (iv != null) {
				iv.setImageDrawable(getEntityImage(parent.getContext(), dietDay, iv.getDrawable()));
			}

			TextView textView = (TextView) rowView.findViewById(R.id.dietDaysListText);
			View view = rowView.findViewById(R.id.activDay);
			// Hidden first, so a recycled row does not keep the marker from a previous position.
			view.setVisibility(View.GONE);
			// The row's one-based day is compared with the 0-based active day index.
			if (ActiveDietManager.has(dietDay.getId()) && ActiveDietManager.getDay() == Integer.parseInt(dietDay.getDay()) - 1) {
				view.setVisibility(View.VISIBLE);
			}
			textView.setText(dietDay.getDay());
			rowView.setTag(R.id.id, dietDay.getId());
			rowView.setTag(R.id.day, dietDay.getDay());
			rowView.setTag(R.id.entity, dietDay);
		}
		else {
			rowView = getAdView(rowView);
		}

		return rowView;
	}
}
