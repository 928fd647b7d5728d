package com.galtevo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** A wheel's items as texts, each shown in a view of the item layout (a TextView). */
public abstract class AbstractWheelTextAdapter
{
	private int itemResource;

	public abstract CharSequence getItemText(int index);

	public abstract int getItemsCount();

	public void setItemResource(int itemResource)
	{
		this.itemResource = itemResource;
	}

	/** The item's view: convertView reused, else one made from the item layout. */
	public View getItem(int index, View convertView, Context context)
	{
		TextView view = (TextView) convertView;
		if (view == null)
		{
			view = itemResource != 0
					? (TextView) LayoutInflater.from(context).inflate(itemResource, null, false)
					: new TextView(context);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		view.setText(getItemText(index));
		return view;
	}
}
