/*
 * Turns a JSON array of recipes into rows for an Android list. update parses the array and stores
 * the image-layout flag. loadData then sorts, filters and groups the recipes into section headers
 * and items, and inserts one ad row after the Application.ADS_LISTING_POSITION-th listed recipe.
 * getView inflates or reuses one of three row views per row. setFilter and resetFilter store the
 * filter values and rebuild the list, either through the fragment or directly through loadData, in
 * time or name order. A single ad container is fetched from the fragment once and shared by every
 * ad row.
 */
package de.evlator.schlankfit.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.evlator.schlankfit.AdFragment;
import de.evlator.schlankfit.Application;
import de.evlator.schlankfit.R;
import de.evlator.schlankfit.RecipesFragment;
import de.evlator.schlankfit.ads.ListingAds;
import de.evlator.schlankfit.data.Entity;
import de.evlator.schlankfit.data.NameComparator;
import de.evlator.schlankfit.data.Recipe;
import de.evlator.schlankfit.data.TimeComparator;
import de.evlator.schlankfit.graphics.BitmapCache;
import de.evlator.schlankfit.graphics.EntryDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;

public class RecipesListAdapter extends BaseAdapter implements IAdapterAdViewOwner {

	/**
	 * Header row; its text is a title's first character under name sorting or a duration string
	 * under time sorting.
	 */
	public static final class Section extends Row {

		public final String text;

		public Section(String text) {

			this.text = text;
		}

	}

	/**
	 * Recipe row: text is the shown title, tag is the recipe id that getRecipeById looks up, and
	 * hasImage decides whether getView loads a picture.
	 */
	public static final class Item extends Row {

		public final String text;

		public final String tag;

		public final boolean hasImage;

		public Item(String text, String tag, boolean hasImage) {

			this.text = text;
			this.tag = tag;
			this.hasImage = hasImage;
		}

	}

	/**
	 * Marker row with no data; getView fills it with the shared ad container.
	 */
	public static final class Ad extends Row {

	}

	public static abstract class Row {
	
	}

	/**
	 * What the list shows, rebuilt by loadData or replaced wholesale by setRows; getCount, getItem
	 * and getItemViewType all index into it.
	 */
	private List<Row> rows = new ArrayList<Row>();
	
	/**
	 * Full parsed set; filters never remove entries here, only from rows, so a filter change can
	 * be rebuilt without reparsing.
	 */
	private List<Recipe> recipes = new ArrayList<Recipe>();
	
	private RecipesFragment aFragment;
	
	/**
	 * Header strings in row order; currentListSortingIsTime inspects only the first entry to guess
	 * the active sort.
	 */
	private List<String> sections = new ArrayList<String>();
	
	/**
	 * For both int filters, -1 means off; the time maximum is compared against each recipe's
	 * duration parsed as an int.
	 */
	private int aFilterDietType = -1;
	private int aFilterDietTimeMax = -1;
	private boolean aFilterVegetarisch = false;
	/**
	 * Chooses between the image and plain item layouts; set only by update.
	 */
	private boolean aShowDataWithImage = false;
	
	/**
	 * Held only inside getAdView, around fetching the container and requesting an ad.
	 */
	private ReentrantLock lock = new ReentrantLock();

	/**
	 * Fetched once from an AdFragment and returned for every ad row; clearAds empties it.
	 */
	private ViewGroup cachedAdContainer;

	public RecipesListAdapter(RecipesFragment fragment) {
		aFragment = fragment;
	}

	public List<String> getSections() {
		return sections;
	}
	
	public void setRows(List<Row> rows) {
		this.rows = rows;
	}
	
	public int getCount() {

		return rows.size();
	}

	public Row getItem(int position) {

		return rows.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		
		// Matches getItemViewType: 0 for Item, 1 for Section, 2 for Ad.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		
		// Any row that is neither a Section nor an Item counts as type 2 and is drawn as an ad.
		return getItem(position) instanceof Section ? 1 : getItem(position) instanceof Item ? 0 : 2;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {

		if (getItemViewType(position) == 0) {

			// A recycled view is kept only if its id matches the layout for the current image
			// flag. Otherwise, for example a plain item view after update switched
			// showDataWithImage to true, or a view of another row type, is replaced by a fresh
			// inflate.
			if (
					convertView == null || 
					convertView.getId() == R.id.recipes_row_list_item && aShowDataWithImage || 
					convertView.getId() == R.id.recipes_row_list_image_item && !aShowDataWithImage ||
					convertView.getId() != R.id.recipes_row_list_image_item && convertView.getId() != R.id.recipes_row_list_item
			) {

				int layoutId = aShowDataWithImage ? R.layout.recipes_row_list_image_item : R.layout.recipes_row_list_item;
				
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(layoutId, parent, false);
			}
			Item item = (Item) getItem(position);
			TextView textView = (TextView) convertView.findViewById(R.id.recipesRowText);
			// The recipe id and image flag are stored on the row view under resource-id keys, so
			// code holding only the view can read them back.
			convertView.setTag(R.id.recipe_id, item.tag);
			convertView.setTag(R.id.has_image, item.hasImage);
			textView.setText(item.text);
			
			// iv can be null, in which case all image handling is skipped.
			ImageView iv = (ImageView) convertView.findViewById(R.id.recipesListImage);
			if (iv != null) {
				Drawable drawable = iv.getDrawable();
				if (item.hasImage) {
					Recipe rec = getRecipeById(item.tag);
					if (rec != null) {
						// The current drawable is handed to the cache along with the recipe; a
						// null result clears the image.
						Drawable bmd = getEntityImage(parent.getContext(), rec, drawable);
						iv.setImageDrawable(bmd);
					} else
					{
						// If the recipe is not found or the item has no image, only an
						// EntryDrawable or an empty image is cleared; any other drawable is left
						// as it is.
						if (drawable instanceof EntryDrawable || 
								drawable == null) {
							iv.setImageDrawable(null);
						}
					}
				} else if (drawable instanceof EntryDrawable || 
						drawable == null) {
					iv.setImageDrawable(null);
				}
			}
		} else if (getItemViewType(position) == 1) {

			if (
					convertView == null || 
					convertView.getId() != R.id.recipes_section_list_item
			) {

				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = (LinearLayout) inflater.inflate(R.layout.recipes_section_list_item, parent, false);
			}
			Section section = (Section) getItem(position);
			TextView textView = (TextView) convertView.findViewById(R.id.recipesSectionText);
			// An all-digit header comes from time sorting and gets a unit, so "15" is shown as "15
			// min".
			if (section.text.matches("[0-9]+")) {
				String minutes = section.text+" min";
				textView.setText(minutes);
			} else {
				textView.setText(section.text);
			}
			// The tag keeps the raw text without the " min" suffix.
			convertView.setTag(section.text);
		} else {
			
			// Ad rows ignore convertView's layout and get the shared container back.
			convertView = getAdView(convertView);
		}
		
		return convertView;
	}

	/**
	 * Replaces the recipe list and skips entries that fail to parse. Rows are not rebuilt here, so
	 * loadData must follow for the list to change.
	 */
	public void update(JSONArray array, boolean showDataWithImage) {
		
		recipes = new ArrayList<Recipe>();
		for (int i = 0; i < array.length(); i++) {
			try {
				recipes.add(new Recipe(array.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		aShowDataWithImage = showDataWithImage;
	}

	/**
	 * Sorts recipes in place, then rebuilds rows and sections from scratch. Afterwards it notifies
	 * the list and tells the fragment whether the result is empty.
	 */
	public void loadData(Comparator<Recipe> comperator) {
		
		Collections.sort(recipes, comperator);
		
		rows = new ArrayList<Row>();
		sections = new ArrayList<String>();
		String section = "";
		int listedCount = 0;
		int adRow = -1;
		for (Recipe recipe: recipes) {
			
			if (aFilterDietType != -1 && aFilterDietType != recipe.getDietTypeId()) {
				continue;
			}
			
			// While this filter is on, every duration must parse as an int.
			if (aFilterDietTimeMax != -1 && aFilterDietTimeMax < Integer.parseInt(recipe.getDuration())) {
				continue;
			}
			
			if (aFilterVegetarisch && !recipe.isVegetarian()) {
				continue;
			}
			
			String tmpSection = null;
			
			// The section key is the title's first character for name order and the duration
			// string for time order.
			if (comperator instanceof NameComparator) {
				tmpSection = recipe.getTitle().substring(0, 1);
			} else if (comperator instanceof TimeComparator) {
				tmpSection = recipe.getDuration();
			}
			
			// A header starts each new run of equal keys; section begins as "" so the first kept
			// recipe opens one. For example, "Apfel", "Avocado", "Birne" give rows A, Apfel,
			// Avocado, B, Birne.
			if (!tmpSection.equals(section)) {
				rows.add(new Section(tmpSection));
				sections.add(tmpSection);
			}
			
			rows.add(new Item(recipe.getTitle(), recipe.getId(), recipe.hasImage()));
			section = tmpSection;
			
			listedCount++;
			
			// remember the position right after the sixth listed recipe for the ad row
			if (listedCount == Application.ADS_LISTING_POSITION) {
				// The index is taken just after the item is added, so the ad lands directly after
				// that item, even ahead of a following header.
				adRow = rows.size();
			}
		}
		
		// The ad row only exists when at least six recipes pass the filters. If the first six
		// share one section, rows hold 1 header and 6 items, so adRow is 7 and the ad becomes row
		// index 7.
		if (adRow != -1) {
			// Inserted after the loop so that no later add shifts the remembered index.
			rows.add(adRow, new Ad());
		}
		notifyDataSetChanged();
		
		if (rows == null || rows.size() == 0) {
			
			if (aFragment != null) {
				aFragment.onEmptyResult();
			}
		} else {
			
			if (aFragment != null) {
				aFragment.hideEmptyResult();
			}
		}
	}
	
	/**
	 * Linear search by exact id match; returns null when the id is absent or no recipes are
	 * loaded.
	 */
	private Recipe getRecipeById(String id) {
		if (recipes != null && recipes.size() > 0){
			for (Recipe recipe: recipes) {
				if (recipe.getId().compareTo(id) == 0) {
					return recipe;
				}
			}
		}
		return null;
	}

	public void setFilter(int dietType, int dietTimeMax, boolean isVegetarisch) {
		
		// A rebuild happens only if some value changed; repeating the same filter still stores it
		// but does not reload.
		boolean triggered = aFilterDietType != dietType || aFilterDietTimeMax != dietTimeMax || aFilterVegetarisch != isVegetarisch;
		
		aFilterDietType = dietType;
		aFilterDietTimeMax = dietTimeMax;
		aFilterVegetarisch = isVegetarisch;
		
		// With a fragment, the rebuild is handed to it; without one, loadData runs here with the
		// comparator that matches the current sort.
		if (triggered) {
			if (aFragment != null) {
				if (currentListSortingIsTime()) {
					aFragment.showTimeList();
				} else {
					aFragment.setupAlphabetView();
				}
			} else {
				if (currentListSortingIsTime()) {
					loadData(new TimeComparator());
				} else {
					loadData(new NameComparator());
				}
			}
		}
	}
	
	/**
	 * Unlike setFilter, this always rebuilds, even when no filter was set.
	 */
	public void resetFilter() {
		
		aFilterDietTimeMax = -1;
		aFilterDietType = -1;
		aFilterVegetarisch = false;
		
		if (aFragment != null) {
			if (currentListSortingIsTime()) {
				aFragment.showTimeList();
			} else {
				aFragment.setupAlphabetView();
			}
		} else {
			if (currentListSortingIsTime()) {
				loadData(new TimeComparator());
			} else {
				loadData(new NameComparator());
			}
		}
	}
	
	private boolean currentListSortingIsTime() {
		
		// The sort is read from the data: time order if the first header is all digits. An empty
		// list yields false, so name order is used.
		return sections != null && sections.size() > 0 && sections.get(0).matches("[0-9]+");
	}
	
	public int getFilterDietType() {
		return aFilterDietType;
	}
	
	public int getFilterDietTime() {
		return aFilterDietTimeMax;
	}
	
	public boolean getFilterOnlyVegetarisch() {
		return aFilterVegetarisch;
	}
	
	/**
	 * Returns the cache's drawable for the entity's image file, or null when the entity has no
	 * image or the cache yields none. The old drawable is passed through to acquire.
	 */
	protected <U extends Entity<?>> Drawable getEntityImage(Context ctx, U entity, Drawable oldDrawable)
	{
		if (entity.hasImage())
		{
			BitmapCache bCache = BitmapCache.getInstance(ctx.getResources(), ctx.getMainLooper());
			File f = entity.getImagePath(ctx, this);

			Drawable drawable = bCache.acquire(oldDrawable, f, 7);

			if (drawable != null) {
				return drawable;
			}
		}

		return null;
	}

	@Override
	public void clearAds()
	{
		// Destroys the first child as an ad, then removes every child without requesting a layout.
		if (cachedAdContainer != null && cachedAdContainer.getChildCount() > 0)
		{
			ListingAds.destroy(cachedAdContainer.getChildAt(0));
			cachedAdContainer.removeAllViewsInLayout();
		}
	}

	protected View getAdView(View view) {
		
		lock.lock();
		try {
			
			if (cachedAdContainer == null && aFragment instanceof AdFragment) {
				cachedAdContainer = (((AdFragment) aFragment).getAdContainer());
			}
			
			if (aFragment instanceof AdFragment) {

				// A new ad is requested only when the recycled view is not already the ad
				// container and the container is empty, so it holds at most the one ad added here.
				if ((view == null || view.getId() != R.id.list_item_ad_container)) {
					
					if (cachedAdContainer != null && cachedAdContainer.getChildCount() == 0) {
						
						View ad = ((AdFragment) aFragment).requestListAdd();
						if (ad != null) {
							cachedAdContainer.addView(ad);
						}
					}
				}
			}

			// Null when the fragment is not an AdFragment or returned no container.
			return cachedAdContainer;
		} finally {
			
			lock.unlock();
		}
	}

}
