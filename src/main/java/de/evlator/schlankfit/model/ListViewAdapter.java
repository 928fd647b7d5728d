package de.evlator.schlankfit.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.evlator.schlankfit.R;
import de.evlator.schlankfit.ui.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The navigation drawer's entries: groups with an icon and a title, and their child entries,
 * whose tag rides on the child's text view.
 */
public class ListViewAdapter extends BaseExpandableListAdapter {

	public static class GroupItem {
		int image;
		String title;
		final List<ChildItem> items = new ArrayList<ChildItem>();

		public void setImage(int image) {
			this.image = image;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void addItem(ChildItem item) {
			items.add(item);
		}
	}

	public static class ChildItem {
		int image;
		String title;
		String tag;

		public void setImage(int image) {
			this.image = image;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}
	}

	private final LayoutInflater inflater;
	private List<GroupItem> items = Collections.emptyList();

	public ListViewAdapter(Context context, AnimatedExpandableListView listView) {
		super(null);
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<GroupItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return items.get(groupPosition).items.size();
	}

	@Override
	public GroupItem getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public ChildItem getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition).items.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.nav_group_item, parent, false);
		final GroupItem item = getGroup(groupPosition);
		((ImageView) convertView.findViewById(R.id.navGroupImage)).setImageResource(item.image);
		((TextView) convertView.findViewById(R.id.navGroupText)).setText(item.title);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.nav_child_item, parent, false);
		final ChildItem item = getChild(groupPosition, childPosition);
		((ImageView) convertView.findViewById(R.id.navChildImage)).setImageResource(item.image);
		final TextView text = (TextView) convertView.findViewById(R.id.navChildText);
		text.setText(item.title);
		text.setTag(item.tag);
		return convertView;
	}
}
