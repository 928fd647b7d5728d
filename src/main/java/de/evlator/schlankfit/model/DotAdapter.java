package de.evlator.schlankfit.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import de.evlator.schlankfit.R;

/** Page indicator dots; a dot's look follows its selected state. */
public class DotAdapter extends BaseAdapter {

	private final int count;

	public DotAdapter() {
		this(0);
	}

	public DotAdapter(int count) {
		this.count = count;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ImageView dot = new ImageView(parent.getContext());
			dot.setImageResource(R.drawable.dot);
			convertView = dot;
		}
		return convertView;
	}
}
