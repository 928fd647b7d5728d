/*
 * Fills one tutorial_pager_item view per TutorialItem, setting the title, the text and two image
 * resources (the main image and a circle image).
 */
package de.evlator.schlankfit.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.evlator.schlankfit.R;
import de.evlator.schlankfit.data.TutorialItem;

import java.util.List;

public class TutorialPagerAdapter_old extends ArrayAdapter<TutorialItem> {

	private final Context context;
	/**
	 * The same list handed to the superclass; getView reads items from it directly by position.
	 */
	private final List<TutorialItem> values;

	public TutorialPagerAdapter_old(Context context, List<TutorialItem> objects) {

		super(context, R.layout.tutorial_pager_item, objects);

		this.context = context;
		this.values = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		// A view is inflated only when none is recycled. All four fields are set on every call, so
		// a reused view keeps nothing from its previous item.
		if (rowView == null) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.tutorial_pager_item, parent, false);
		}

		TutorialItem item = values.get(position);
		
		TextView textView = (TextView) rowView.findViewById(R.id.tutorialTitle);
		textView.setText(item.getTitle());

		TextView textText = (TextView) rowView.findViewById(R.id.tutorialText);
		textText.setText(item.getText());

		
		ImageView imageView = (ImageView) rowView.findViewById(R.id.tutorialImage);
		// getImage and getImageCircle supply drawable resource ids.
		imageView.setImageResource(item.getImage());

		ImageView circleImage = (ImageView) rowView.findViewById(R.id.tutorialImageCircle);
		circleImage.setImageResource(item.getImageCircle());
		
		return rowView;
	}
}
