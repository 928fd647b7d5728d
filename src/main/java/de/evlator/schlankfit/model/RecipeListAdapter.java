/*
 * Shows each recipe as a row. A recipe that has an image and whose meal id equals
 * MealImageUtil.ID_MITTAGESSEN gets the layout with an image; all others get the plain layout.
 * getView reuses a recycled row only when its root id suits the recipe, and inflates a fresh one
 * otherwise. It then fills the meal icon, the title, a recipe-id tag and, where the layout has
 * one, the image from getEntityImage.
 */
package de.evlator.schlankfit.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.evlator.schlankfit.R;
import de.evlator.schlankfit.data.Recipe;
import de.evlator.schlankfit.ui.util.MealImageUtil;

import java.util.List;

public class RecipeListAdapter extends ArrayAdapter<Recipe> {
	private final Context context;
	/**
	 * The same list is handed to the superclass, so positions here match the adapter's own
	 * positions.
	 */
	private final List<Recipe> values;

	public RecipeListAdapter(Context context, List<Recipe> pRecipes) {
		super(context, R.layout.recipe_list_item_no_image, pRecipes);
		this.context = context;
		this.values = pRecipes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		Recipe recipe = values.get(position);

		// Reuse views and check whether we need to recreate it.
		if (rowView == null || (rowView.getId() == R.id.recipe_list_item_no_image && recipe.hasImage() && recipe.getMealId().compareTo(MealImageUtil.ID_MITTAGESSEN) == 0)
				|| (rowView.getId() == R.id.recipe_list_item_with_image && (!recipe.hasImage() || recipe.getMealId().compareTo("2") != 0)) ) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate((recipe.hasImage() && recipe.getMealId().compareTo(MealImageUtil.ID_MITTAGESSEN) == 0) ? R.layout.recipe_list_item_with_image : R.layout.recipe_list_item_no_image, parent, false);
		}

		ImageView imageView = (ImageView) rowView.findViewById(R.id.recipeTypeListImage);
		int imageId = MealImageUtil.getMealImageWhite(recipe.getMealId());
		imageView.setImageResource(imageId);

		TextView textView = (TextView) rowView.findViewById(R.id.recipeListText);
		textView.setText(recipe.getTitle());
		// The recipe id is stored under the R.id.recipe_id tag key.
		rowView.setTag(R.id.recipe_id, recipe.getId());

        ImageView iv = (ImageView)rowView.findViewById(R.id.recipeListImage);
        // Null when the inflated layout has no such view; the current drawable is passed to
        // getEntityImage along with the recipe.
        if (iv != null) {
            iv.setImageDrawable(getEntityImage(parent.getContext(), recipe, iv.getDrawable()));
        }

		return rowView;
	}
}
