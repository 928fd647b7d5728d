/*
 * Shows diet groups as rows with a thumbnail and the text "title (count)". The plural title is
 * used when the group holds more than one diet. Each row is tagged with the group's type id and
 * the displayed title. Entries that are not DietGroup objects become the shared ad container.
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
import de.evlator.schlankfit.data.DietGroup;

import java.util.List;

public class DietGroupsListAdapter extends ArrayAdapter<DietGroup> {
	private final Context context;
	private final List<Object> values;

	public DietGroupsListAdapter(Context context, Fragment fragment, List<Object> values) {
		super(context, R.layout.diet_groups_list_item, values);
		this.context = context;
		this.values = values;
		this.fragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (values.get(position) instanceof DietGroup) {
			if (rowView == null || rowView.getId() != R.id.diet_groups_list_item) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.diet_groups_list_item, parent, false);
			}

			DietGroup dg = (DietGroup) values.get(position);

			// The count is a string and must parse as an integer.
			String count = dg.getDietCount();
			String titlePlural;
			// A count of "1" shows the singular title, and "3" shows the plural.
			if (Integer.parseInt(count) > 1) {
				titlePlural = dg.getTitlePlural();
			} else {
				titlePlural = dg.getTitle();
			}

			TextView textView = (TextView) rowView.findViewById(R.id.dietGroupsListText);
			textView.setText(titlePlural + " (" + count + ")");
			rowView.setTag(R.id.id, dg.getTypeId());
			// The tag holds the same title that is displayed, plural or singular.
			rowView.setTag(R.id.title, titlePlural);

			ImageView iv = (ImageView) rowView.findViewById(R.id.dietGroupsListImage);

			if (iv != null) {
				iv.setImageDrawable(getEntityImage(parent.getContext(), dg, iv.getDrawable()));
			}
		}
		else {
			rowView = getAdView(rowView);
		}

		return rowView;
	}
}
