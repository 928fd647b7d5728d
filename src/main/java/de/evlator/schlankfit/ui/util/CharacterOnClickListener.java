/*
 * Scrolls a ListView to the section header whose text equals the clicked view's tag, such as a
 * letter in an alphabet index. onClick scans the list's adapter from the top, takes the first
 * RecipesListAdapter.Section row whose text matches, and passes its position to setSelection. The
 * adapter is read either directly or through a HeaderViewListAdapter; for any other adapter type
 * nothing happens.
 */
package de.evlator.schlankfit.ui.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import de.evlator.schlankfit.model.RecipesListAdapter;

public final class CharacterOnClickListener implements View.OnClickListener {
	private final ListView listView;

	public CharacterOnClickListener(ViewGroup wrapper, ListView listView) {
		this.listView = listView;
	}

	public void onClick(View v) {
		if (listView.getAdapter() instanceof RecipesListAdapter) {
			RecipesListAdapter listAdapter = (RecipesListAdapter) listView
					.getAdapter();
			int count = listAdapter.getCount();

			String firstCharacter = v.getTag().toString();

			for (int i = 0; i < count; i++) {
				RecipesListAdapter.Row row = listAdapter.getItem(i);

				if (row instanceof RecipesListAdapter.Section) {
					final String text = ((RecipesListAdapter.Section) row).text;

					if (firstCharacter.equals(text)) {
						listView.setSelection(i);
						break;
					}
				}
			}
		} else if (listView.getAdapter() instanceof HeaderViewListAdapter) {
			// A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter,
			// and positions from the wrapper already count the header rows, so i can go straight
			// to setSelection.
			HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) listView
					.getAdapter();
			int count = listAdapter.getCount();

			String firstCharacter = v.getTag().toString();

			for (int i = 0; i < count; i++) {
				Object row = listAdapter.getItem(i);

				if (row instanceof RecipesListAdapter.Section) {
					final String text = ((RecipesListAdapter.Section) row).text;

					if (firstCharacter.equals(text)) {
						listView.setSelection(i);
						break;
					}
				}
			}
		}
	}
}
