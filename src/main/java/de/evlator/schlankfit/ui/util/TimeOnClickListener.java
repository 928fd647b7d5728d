/*
 * Scrolls a ListView to the section whose text equals the first line of the clicked view's tag,
 * meaning the part before the first newline. onClick walks the adapter in order and selects the
 * first matching RecipesListAdapter.Section.
 */
package de.evlator.schlankfit.ui.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.evlator.schlankfit.model.RecipesListAdapter;

public final class TimeOnClickListener implements View.OnClickListener {
	private final ViewGroup container;
	private final ListView listView;

	public TimeOnClickListener(ViewGroup wrapper, ListView listView) {
		this.container = wrapper;
		this.listView = listView;
	}

	public void onClick(View v) {
		ListAdapter listAdapter = listView.getAdapter();
		int count = listAdapter.getCount();

		String text = v.getTag().toString();

		for (int i = 0; i < count; i++) {
			RecipesListAdapter.Row row = (RecipesListAdapter.Row) listAdapter
					.getItem(i);

			if (row instanceof RecipesListAdapter.Section) {
				// The tag must contain a newline; without one, indexOf returns -1 and substring
				// throws.
				final String time = text.substring(0, text.indexOf("\n"));
				final String sectionText = ((RecipesListAdapter.Section) row).text;

				if (time.equals(sectionText)) {
					listView.setSelection(i);
					break;
				}
			}
		}
	}
}
