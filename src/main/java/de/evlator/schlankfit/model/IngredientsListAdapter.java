/*
 * Turns a list of ingredients into a flat list of rows for an Android list with two view types:
 * section headers and ingredient items. update stores the list and rebuilds it in name order.
 * loadData sorts, opens a new section whenever the uppercased first letter changes, and records
 * the letters for the fragment's alphabet view. Of the ModifyAdapter operations, only removeItem
 * by id and the delete-mode switches have an effect. In delete mode each item's button removes
 * that ingredient from ShoppingListManager and from this adapter, and tells the fragment when none
 * remain.
 */
package de.evlator.schlankfit.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.evlator.schlankfit.R;
import de.evlator.schlankfit.ShoppingListFragment;
import de.evlator.schlankfit.data.Entity;
import de.evlator.schlankfit.data.Ingredient;

import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class IngredientsListAdapter extends BaseAdapter
	implements ModifyAdapter<Ingredient> {

	/**
	 * getItemViewType maps Section rows to type 1 and every other row to type 0.
	 */
	public static abstract class Row {
	}

	public static final class Section extends Row {
		public final String text;

		public Section(String s) {
			this.text = s;
		}
	}

	public static final class Item extends Row {
        public final String text;
        /**
         * Holds the ingredient id as text; it becomes the row view's tag and the delete button's
         * R.id.id tag.
         */
        public final String tag;
        public final String quantity;
        public final String unit;

		public Item(final String s, final String t, final String quant, final String unit) {
		    this.text = s;
			this.tag = t;
            this.quantity = quant;
            this.unit = unit;
		}
	}

	/**
	 * What the list shows, rebuilt by loadData; sections holds the same letters as the Section
	 * rows, in the same order.
	 */
	private List<Row> rows = new ArrayList<Row>();
	private List<Ingredient> ingredients = new ArrayList<Ingredient>();
	private List<String> sections = new ArrayList<String>();

	// do we currently show the child delete option
	private boolean aShowChildDelete = false;
	private ShoppingListFragment aFragment;

	public List<String> getSections() {
		return sections;
	}

	public IngredientsListAdapter(ShoppingListFragment aFragment) {
		this.aFragment = aFragment;
	}

	/**
	 * Replaces the rows without touching ingredients or sections and without calling
	 * notifyDataSetChanged; the caller must do that.
	 */
	public void setRows(List<Row> rows) {
		this.rows = rows;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() { return 2; }

	@Override
	public int getItemViewType(final int position) {
		// The list recycles views only within one type, so getView can reuse the layout it finds
		// in convertView for that branch.
		return getItem(position) instanceof Section ? 1 : 0; }

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Row getItem(int position) {
		return rows.get(position);
	}

	public void update(List<Ingredient> pIngredients) {
		// The list is kept by reference, so sorting and removeItem change the caller's list too.
		this.ingredients = pIngredients;
		loadData(new IngredientCompareByName());
	}

	public void loadData(final Comparator<Ingredient> pComparator) {
		// Sorts in place before the rows are rebuilt.
		Collections.sort(ingredients, pComparator);

		rows = new ArrayList<Row>();
		sections = new ArrayList<String>();
		// Starting from "" makes the first ingredient open a section.
		String aLastSection = "";
		for (final Ingredient ingr : ingredients) {
			final String aName = ingr.name;
			final String aSection;
			if (pComparator instanceof IngredientCompareByName) {
				// The collator sorts umlauts with their base letter, so their section is that letter.
				aSection = Normalizer.normalize(aName.substring(0, 1), Normalizer.Form.NFD).substring(0, 1).toUpperCase(Locale.GERMAN);
			} else {
				aSection = null;
			}
			// Case-insensitive compare with the previous ingredient's letter; Apfel, Birne, Brot
			// give rows A, Apfel, B, Birne, Brot.
			if (!aSection.equalsIgnoreCase(aLastSection)) {
				rows.add(new IngredientsListAdapter.Section(aSection));
				sections.add(aSection);
			}
			rows.add(new IngredientsListAdapter.Item(aName, ingr.id, ingr.quantity, ingr.unit));
			aLastSection = aSection;
		}
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View aView = convertView;
		if (getItemViewType(position) == 0 /* Item */) {
			if (aView == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				aView = inflater.inflate(R.layout.shopping_list_child_item, parent, false);
			}
			final IngredientsListAdapter.Item aItem = (IngredientsListAdapter.Item) getItem(position);
			// The drag handle is always hidden because this adapter does not support sorting.
			final View aDragHandle = aView.findViewById(R.id.btn_drag);
			if (aDragHandle != null) {
				aDragHandle.setVisibility(View.GONE);
			}
			final View aDeleteButton = aView.findViewById(R.id.btn_delete);
			if (aDeleteButton != null) {
				aDeleteButton.setVisibility(aShowChildDelete ? View.VISIBLE : View.GONE);
				// When hidden, a recycled button may keep an older tag and listener, but it cannot
				// be tapped while GONE.
				if (aShowChildDelete) {
					aDeleteButton.setTag(R.id.id, aItem.tag);
					aDeleteButton.setOnClickListener(aOnClickDeleteListener);
				}
			}

			TextView aTextView = (TextView)aView.findViewById(R.id.text_name);
			if (aTextView != null) {
				aTextView.setText(aItem.text);
			}

			aTextView = (TextView)aView.findViewById(R.id.text_quantity_unit);
			if (aTextView != null) {
                String aQuantity = aItem.quantity;
                String aUnit = aItem.unit;
                // Example: quantity "200" with unit "g" shows "200 g"; unit "-" or null shows
                // "200"; an empty or null quantity hides the field even if a unit is set.
                if (aQuantity == null || aQuantity.isEmpty()) {
                    aQuantity = "";
                }
                else if (aUnit != null && !"-".equals(aUnit)) {
                    aQuantity += " " + aUnit;
                }
                aTextView.setText(aQuantity);
                aTextView.setVisibility(aQuantity.isEmpty() ? View.GONE : View.VISIBLE);
			}
			// The separate quantity and unit fields stay hidden because the combined field above
			// is used.
			aTextView = (TextView)aView.findViewById(R.id.text_quantity);
			if (aTextView != null) {
				aTextView.setVisibility(View.GONE);
			}
			aTextView = (TextView)aView.findViewById(R.id.text_unit);
			if (aTextView != null) {
				aTextView.setVisibility(View.GONE);
			}

			aView.setTag(aItem.tag);
		} else {
			if (aView == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				aView = inflater.inflate(R.layout.recipes_section_list_item, parent, false);
			}
			IngredientsListAdapter.Section aSection = (IngredientsListAdapter.Section) getItem(position);
			TextView aTextView = (TextView)aView.findViewById(R.id.recipesSectionText);
			aTextView.setText(aSection.text);
			// Section rows are tagged with their letter.
			aView.setTag(aSection.text);
		}
		return aView;
	}

	// modify support

	@Override
	public boolean isModifiable() {
		return true;
	}

	@Override
	public boolean addItem(final long pItemID) {
		return false;
	}

	@Override
	public boolean addItem(final Ingredient pItem) {
		return false;
	}

	@Override
	public boolean removeItem(final long pItemID) {
		// Stops at the first ingredient with a matching id. The break after remove keeps the
		// for-each from going on over a changed list, which would throw
		// ConcurrentModificationException. The rows are then rebuilt in name order whatever
		// comparator was used before, and the alphabet view is refreshed; the result is always
		// false.
		for (Entity<?> ingr : ingredients) {
			if(ingr.id == (int)pItemID){
				ingredients.remove(ingr);
				break;
			}
		}
		loadData(new IngredientCompareByName());
		if (aFragment != null) {
			aFragment.setupAlphabetView();
		}
		return false;
	}

	@Override
	public boolean removeItem(final Ingredient pItem) {
		return false;
	}

	@Override
	public boolean sortItem(final long pItemID, final long pInsertBeforeID) {
		return false;
	}

	@Override
	public boolean sortItem(final Ingredient pItem, final long pInsertBeforeID) {
		return false;
	}

	@Override
	public long getMovingItemId() {
		return 0L;
	}

	@Override
	public boolean setMovingItem(long pItemID) {
		return false;
	}

	@Override
	public boolean hasItem(final long pItemID) {
		return false;
	}

	@Override
	public void toggleDelete() {
		// notifyDataSetChanged rebinds visible rows so their delete buttons appear or disappear.
		this.aShowChildDelete = !aShowChildDelete;
		notifyDataSetChanged();
	}

	@Override
	public void clearDelete() {
		// Notifies only when the mode actually changes.
		if (aShowChildDelete) {
			aShowChildDelete = false;
			notifyDataSetChanged();
		}
	}

	@Override
	public void setDelete(final boolean pDoDelete) {
		if (aShowChildDelete != pDoDelete) {
			toggleDelete();
		}
	}

	private View.OnClickListener aOnClickDeleteListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Item tags are strings, parsed with Integer.parseInt, which throws on non-numeric
			// text; an Integer tag is also accepted. -1 marks an unusable tag. Stored
			// shopping-list entries are removed first, then the adapter row, then the empty check
			// runs.
			Object o = v.getTag(R.id.id);
			if (o != null) {
				int id = -1;
				if (o instanceof String) {
					id = Integer.parseInt((String) o);
				} else if (o instanceof Integer) {
					id = ((Integer) o).intValue();
				}
				if (id != -1) {
                    ShoppingListManager.removeAllEntitiesWithId(v.getContext(), id);
                    removeItem(id);
					checkForEmptyData();
                }
			}
		}
	};

	private void checkForEmptyData() {
		// Calls the fragment's onEmptyResult once no ingredients remain.
		if (ingredients == null || ingredients.size() == 0) {
			if(aFragment != null){
				aFragment.onEmptyResult();
			}
		}
	}

	public static class IngredientCompareByName implements Comparator<Ingredient> {

		@Override
		public int compare(Ingredient object1, Ingredient object2) {

			// Primary strength ignores case and accents, so "äpfel" and "Apfel" compare equal and
			// "Äpfel" sorts among the A's; a new collator is created on every compare.
			Collator collator = Collator.getInstance(Locale.GERMAN);
			collator.setStrength(Collator.PRIMARY);
			return collator.compare(object1.name, object2.name);
		}
	}
}
