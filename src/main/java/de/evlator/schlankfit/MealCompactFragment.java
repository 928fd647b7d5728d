/*
 * Shows one recipe on a single page. It reads the recipe JSON from SQLiteHelper by id, sets the
 * title and meal icon, and adds info, ingredients and preparation as child fragments, each fed a
 * slice of that JSON. It also shows the activity's shopping list and favourite icons with the
 * recipe as their tag, and hides them again in onDestroyView. The shopping icon's listener reads
 * the person count from the ingredients child before handing the click to MainActivity.
 */
package de.evlator.schlankfit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.evlator.schlankfit.data.Recipe;
import de.evlator.schlankfit.model.FavoriteManager;
import de.evlator.schlankfit.model.ShoppingListManager;
import de.evlator.schlankfit.sqlite.SQLiteHelper;
import de.evlator.schlankfit.ui.util.MealImageUtil;
import de.evlator.schlankfit.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MealCompactFragment extends AdFragment{

	public MealCompactFragment() {
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle args = getArguments();
		
		// Without arguments, the lookup runs with an empty recipe id.
		String recipeId = "";
		
		if(args != null) {		
			recipeId = args.getString("recipe_id");
		}
		
		View rootView = inflater.inflate(R.layout.fragment_meal_compact, container, false);
		
		// The result must be a JSON object holding a recipe object and diets, ingredients and
		// preparationSteps arrays.
		String request = SQLiteHelper.GetInstance().getData("getrecipe?recipeId="+recipeId);
		
		try {
			// Unparseable data ends in the catch below: the title and child sections stay unset,
			// while ads and tracking still run.
			JSONObject json = new JSONObject(request);
			JSONObject recipe = json.optJSONObject("recipe");
	
			TextView title = (TextView) rootView.findViewById(R.id.titleText);
			title.setText(recipe.getString("title"));
			
			ImageView imgView = (ImageView) rootView.findViewById(R.id.titleImage);
			imgView.setVisibility(View.VISIBLE);
			imgView.setImageResource(MealImageUtil.getMealImageWhite(recipe.getString("meal_id")));
	
			//MealInfoFragment
			MealInfoFragment mealInfoFrag = new MealInfoFragment();
			
			Bundle bundle = new Bundle();
			// The info section gets the whole recipe object and the diets list as JSON strings.
			bundle.putString("recipe", recipe.toString());
			bundle.putString("diets", json.optJSONArray("diets").toString());
			mealInfoFrag.setArguments(bundle);
			
			// Each section goes into its own container in fragment_meal_compact, added in its own
			// transaction.
			// Only once: after Back the restored child is still there.
			if (getChildFragmentManager().findFragmentById(R.id.mealInfoCompactFragment) == null)
				getChildFragmentManager().beginTransaction().add(R.id.mealInfoCompactFragment, mealInfoFrag).commit();
	
			
			//MealIngredientsFragment
			MealIngredientsFragment mealIngredientsFrag = new MealIngredientsFragment();
			
			Bundle ingredientsBundle = new Bundle();
			ingredientsBundle.putString("ingredients", json.optJSONArray("ingredients").toString());
			mealIngredientsFrag.setArguments(ingredientsBundle);
			
			// This container id must match the one onShoppingListClicked looks up, or the shopping
			// list click does nothing.
			// Only once: after Back the restored child is still there.
			if (getChildFragmentManager().findFragmentById(R.id.mealIngredientsCompactFragment) == null)
				getChildFragmentManager().beginTransaction().add(R.id.mealIngredientsCompactFragment, mealIngredientsFrag).commit();
	
	
			//MealPrepFragment
			MealPrepFragment mealPrepFrag = new MealPrepFragment();
			
			Bundle prepBundle = new Bundle();
			prepBundle.putString("preparationSteps", json.optJSONArray("preparationSteps").toString());
			mealPrepFrag.setArguments(prepBundle);
			
			// Only once: after Back the restored child is still there.
			if (getChildFragmentManager().findFragmentById(R.id.mealPrepCompactFragment) == null)
				getChildFragmentManager().beginTransaction().add(R.id.mealPrepCompactFragment, mealPrepFrag).commit();

            // This Recipe is what the title icons carry as their tag and what the shopping and
            // favourite managers are asked about.
            Recipe rec = new Recipe(recipe);

            ImageView shoppingButton = (ImageView) getActivity().findViewById(R.id.titleList);
            if (shoppingButton != null) {
                shoppingButton.setVisibility(View.VISIBLE);
                if (rec != null) {
                    // The icon variant shows whether the recipe is already on the shopping list.
                    if (ShoppingListManager.has(rec)) {
                        shoppingButton.setImageResource(R.drawable.einkaufsliste);
                    } else {
                        shoppingButton.setImageResource(R.drawable.einkaufsliste_weiss);
                    }
                    shoppingButton.setTag(rec);
                    shoppingButton.setOnClickListener(new ShoppingListClickListener());
                }
            }

            ImageView favButton = (ImageView) getActivity().findViewById(R.id.titleFav);
            if (favButton != null) {
                favButton.setVisibility(View.VISIBLE);
                if (rec != null) {
                    // Red marks a favourite; white marks a recipe that is not one.
                    if (FavoriteManager.has(rec)) {
                        favButton.setImageResource(R.drawable.favoriten_rot);
                    } else {
                        favButton.setImageResource(R.drawable.favoriten_weiss);
                    }
                }
                // The favourite icon only gets its tag here; no click listener is set on it in
                // this class.
                favButton.setTag(rec);
            }

		} catch (JSONException e) {
			Log.e(MealCompactFragment.class, e);
		}


        setAds(Application.AD_VIEWS.AD_VIEW_RECIPE_LIST);
        // -1 is passed where MainFragment passes a bottom ad container id.
        setAdContainer(rootView, R.id.ad_container_top, -1, R.id.scroll_container);

		((MainActivity)getActivity()).trackPageView("Meal", null);

		return rootView;

	}

	@Override
	public void onDestroyView() {
        ImageView shoppingButton = (ImageView) getActivity().findViewById(R.id.titleList);
        // INVISIBLE rather than GONE keeps the icons' space in the title bar.
        shoppingButton.setVisibility(ImageView.INVISIBLE);
        ImageView favButton = (ImageView) getActivity().findViewById(R.id.titleFav);
        favButton.setVisibility(ImageView.INVISIBLE);
		super.onDestroyView();
	}

    private class ShoppingListClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // find frag and get person
            MealIngredientsFragment ingredientsFragment = (MealIngredientsFragment) getChildFragmentManager()
                    .findFragmentById(R.id.mealIngredientsCompactFragment);
            if (ingredientsFragment != null) {
                // The current person count is stored on the clicked view so the activity can read
                // it together with the recipe tag.
                v.setTag(R.id.person_count, ingredientsFragment.getPersonCount());
                ((MainActivity) getActivity()).onShoppingListClicked(v);
            }
        }
    }
}
