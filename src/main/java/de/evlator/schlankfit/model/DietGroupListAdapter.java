/*
 * Shows the diets of one group. Each row holds a thumbnail, the text "title (n Tage)" and two icon
 * buttons. The shopping-list and favorite icons reflect whether ShoppingListManager and
 * FavoriteManager contain the diet. Each button is tagged with the diet, and the row is tagged
 * with its id, title and entity. Entries that are not Diet objects are shown as the shared ad
 * container.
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
import de.evlator.schlankfit.data.Diet;

import java.util.List;

public class DietGroupListAdapter extends ArrayAdapter<Diet> {
	private final Context context;
	private final List<Object> values;
	
	public DietGroupListAdapter(Context context, Fragment fragment, List<Object> values) {
		super(context, R.layout.diet_group_list_item, values);
		this.context = context;
		this.values = values;
		this.fragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (values.get(position) instanceof Diet) {
			// A recycled view is reused only if it is a diet row; an ad container has another id.
			if (rowView == null || rowView.getId() != R.id.diet_group_list_item) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.diet_group_list_item, parent, false);
			}
	
			ImageView iv = (ImageView) rowView.findViewById(R.id.dietGroupsListImage);
			
			if (iv != null) {
				iv.setImageDrawable(getEntityImage(parent.getContext(), (Diet)values.get(position), iv.getDrawable()));
			}
			
			TextView textView = (TextView) rowView.findViewById(R.id.dietGroupListText);
			Diet diet = (Diet) values.get(position);
			// A diet with 14 days shows as "Title (14 Tage)".
			textView.setText(diet.getTitle() + " (" + diet.getDays() + " Tage)");
			rowView.setTag(R.id.id, diet.getId());
			rowView.setTag(R.id.title, diet.getTitle());
			rowView.setTag(R.id.entity, diet);
			
			ImageView btn = (ImageView) rowView.findViewById(R.id.imageBttnListe);
			
			// Both icons are set on every bind, because a recycled row may still show the icon
			// state of another diet.
			if (btn != null) {
				if (ShoppingListManager.has(diet)) {
					btn.setImageResource(R.drawable.einkaufsliste);
				}
				else {
					btn.setImageResource(R.drawable.einkaufsliste_weiss);
				}
				
				// The tag carries the diet, so a handler can reach it from the clicked button.
				btn.setTag(diet);
			}
			
			btn = (ImageView) rowView.findViewById(R.id.imageBttnFav);
			
			if (btn != null) {
				if (FavoriteManager.has(diet)) {
					btn.setImageResource(R.drawable.favoriten_rot);
				}
				else {
					btn.setImageResource(R.drawable.favoriten_weiss);
				}
				
				btn.setTag(diet);
			}
		}
		else {
			rowView = getAdView(rowView);
		}

		return rowView;
	}
}
