/*
 * Shows one recipe as three collapsible sections, info, ingredients and preparation, each opened
 * by its own button. onCreateView reads the recipe JSON from SQLiteHelper, fills the title,
 * requests the recipe image through MainActivity, adds a child fragment into each section
 * container and shows the activity's shopping list and favourite icons. onClick routes the buttons
 * to clickBttn, which keeps at most one section open through the activeView, lastSpace and
 * lastBttn fields. onDestroyView hides the title icons again.
 */
package de.evlator.schlankfit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.evlator.schlankfit.data.Entity;
import de.evlator.schlankfit.data.Recipe;
import de.evlator.schlankfit.model.FavoriteManager;
import de.evlator.schlankfit.model.ShoppingListManager;
import de.evlator.schlankfit.net.NetworkCallback;
import de.evlator.schlankfit.sqlite.SQLiteHelper;
import de.evlator.schlankfit.ui.util.MealImageUtil;
import de.evlator.schlankfit.util.FileCache;
import de.evlator.schlankfit.util.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MealFragment extends AdFragment implements View.OnClickListener{
	
	private Button bttnInfo, bttnIngred, bttnMaking;
	/**
	 * Section containers that also host the child fragments; all three start hidden.
	 */
	private View mealInfoFragment, mealIngredientsFragment, mealPrepFragment;
	/**
	 * Spacer views, one per button, made visible with their section and invisible when it closes.
	 */
	private View mealSpace1, mealSpace2, mealSpace3;
    /**
     * Remember the open section's content, spacer and button so that opening another section can
     * close them; all are null while no section is open.
     */
    private View activeView, lastSpace;
    private Button lastBttn;

	public MealFragment() {
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle args = getArguments();
		
		String recipeId = "";
		
		if(args != null) {		
			recipeId = args.getString("recipe_id");
		}
		
		
		View rootView = inflater.inflate(R.layout.fragment_meal, container, false);
		
		
		mealInfoFragment = rootView.findViewById(R.id.mealInfoFragment);
		// All three sections start closed, so the first button press opens one.
		mealInfoFragment.setVisibility(View.GONE);
		
		mealIngredientsFragment = rootView.findViewById(R.id.mealIngredientsFragment);
		mealIngredientsFragment.setVisibility(View.GONE);
		
		mealPrepFragment = rootView.findViewById(R.id.mealPrepFragment);
		mealPrepFragment.setVisibility(View.GONE);

		mealSpace1 = rootView.findViewById(R.id.mealSpace1);
		mealSpace2 = rootView.findViewById(R.id.mealSpace2);
		mealSpace3 = rootView.findViewById(R.id.mealSpace3);
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Splits the screen width among three buttons after 40 px: at 1080 px each button gets
		// (1080 - 40) / 3 = 346 px.
		int width  = (metrics.widthPixels - 40)/3;

		bttnInfo = (Button) rootView.findViewById(R.id.bttnInfo);
		bttnInfo.setWidth(width);
		bttnInfo.setOnClickListener(this);

		bttnIngred = (Button) rootView.findViewById(R.id.bttnIngred);
		bttnIngred.setWidth(width);
		bttnIngred.setOnClickListener(this);
		
		bttnMaking = (Button) rootView.findViewById(R.id.bttnMaking);
		bttnMaking.setWidth(width);
		bttnMaking.setOnClickListener(this);
			
		// Without arguments, recipeId stays empty. The result must hold a recipe object and diets,
		// ingredients and preparationSteps arrays.
		String request = SQLiteHelper.GetInstance().getData("getrecipe?recipeId="+recipeId);
		
		try {
			// Unparseable data skips to the catch below, leaving title, image and sections empty
			// while ads and tracking still run.
			JSONObject json = new JSONObject(request);
			JSONObject recipe = json.optJSONObject("recipe");
			
			final Recipe rec = new Recipe(recipe);
			
			TextView title = (TextView) rootView.findViewById(R.id.titleText);
			title.setText(recipe.getString("title"));
			
			ImageView imgView = (ImageView) rootView.findViewById(R.id.titleImage);
			imgView.setVisibility(View.VISIBLE);
					imgView.setImageResource(MealImageUtil.getMealImageWhite(recipe.getString("meal_id")));

			ImageView iv = (ImageView)rootView.findViewById(R.id.mealImage);
			if(iv != null) {
				// The returned drawable is shown now; the callback handles a later download result
				// for this same view and recipe.
				iv.setImageDrawable(((MainActivity) getActivity()).getEntityImage(rec, iv.getDrawable(), new ImageDownloadCallback(iv, rec)));
			}
			
			//MealInfoFragment
			MealInfoFragment mealInfoFrag = new MealInfoFragment();
			
			Bundle bundle = new Bundle();
			bundle.putString("recipe", recipe.toString());
			bundle.putString("diets", json.optJSONArray("diets").toString());
			mealInfoFrag.setArguments(bundle);
			
			// Child fragments are added to the same views that clickBttn shows and hides.
			// Only once: after Back the restored child is still there.
			if (getChildFragmentManager().findFragmentById(R.id.mealInfoFragment) == null)
				getChildFragmentManager().beginTransaction().add(R.id.mealInfoFragment, mealInfoFrag).commit();


			//MealIngredientsFragment
			MealIngredientsFragment mealIngredientsFrag = new MealIngredientsFragment();
			
			Bundle ingredientsBundle = new Bundle();
			ingredientsBundle.putString("ingredients", json.optJSONArray("ingredients").toString());
			mealIngredientsFrag.setArguments(ingredientsBundle);
			
			// This container id must match the lookup in onShoppingListClicked.
			// Only once: after Back the restored child is still there.
			if (getChildFragmentManager().findFragmentById(R.id.mealIngredientsFragment) == null)
				getChildFragmentManager().beginTransaction().add(R.id.mealIngredientsFragment, mealIngredientsFrag).commit();


			//MealPrepFragment
			MealPrepFragment mealPrepFrag = new MealPrepFragment();
			
			Bundle prepBundle = new Bundle();
			prepBundle.putString("preparationSteps", json.optJSONArray("preparationSteps").toString());
			mealPrepFrag.setArguments(prepBundle);
			
			// Only once: after Back the restored child is still there.
			if (getChildFragmentManager().findFragmentById(R.id.mealPrepFragment) == null)
				getChildFragmentManager().beginTransaction().add(R.id.mealPrepFragment, mealPrepFrag).commit();


            // enable title Icons
            ImageView shoppingButton = (ImageView) getActivity().findViewById(R.id.titleList);
            if (shoppingButton != null) {
                shoppingButton.setVisibility(View.VISIBLE);
                if (rec != null) {
                    if (ShoppingListManager.has(rec)) {
                        shoppingButton.setImageResource(R.drawable.einkaufsliste);
                    } else {
                        shoppingButton.setImageResource(R.drawable.einkaufsliste_weiss);
                    }
                }
                // The shopping icon carries the recipe, and its listener adds the person count
                // before passing the click on.
                shoppingButton.setTag(rec);
                shoppingButton.setOnClickListener(new ShoppingListClickListener());
            }

            ImageView favButton = (ImageView) getActivity().findViewById(R.id.titleFav);
            if (favButton != null) {
                favButton.setVisibility(View.VISIBLE);
                if (rec != null) {
                    if (FavoriteManager.has(rec)) {
                        favButton.setImageResource(R.drawable.favoriten_rot);
                    } else {
                        favButton.setImageResource(R.drawable.favoriten_weiss);
                    }
                }
                // Only the tag is set on the favourite icon; no listener for it is set in this
                // class.
                favButton.setTag(rec);
            }
			
		} catch (JSONException e) {
			Log.e(MealFragment.class, e);
		}


        setAds(Application.AD_VIEWS.AD_VIEW_RECIPE_LIST);
        // -1 is passed where MainFragment passes a bottom ad container id.
        setAdContainer(rootView, R.id.ad_container_top, -1, R.id.scroll_container);

		((MainActivity)getActivity()).trackPageView("Meal", null);

		return rootView;

	}

    @Override
    public void onDestroyView() {
        // disable title Icons
        ImageView shoppingButton = (ImageView) getActivity().findViewById(R.id.titleList);
        // The activity's title icons outlive this view, so they are hidden before it is destroyed.
        // Like in onCreateView, they may be absent.
        if (shoppingButton != null) shoppingButton.setVisibility(ImageView.INVISIBLE);
        ImageView favButton = (ImageView) getActivity().findViewById(R.id.titleFav);
        if (favButton != null) favButton.setVisibility(ImageView.INVISIBLE);
        super.onDestroyView();
    }

    
	@Override
	public void onClick(View v) {
		// Each button is paired with its own section and spacer; any other id is ignored.
		switch (v.getId()) {

            case R.id.bttnInfo:
                clickBttn(bttnInfo, mealInfoFragment, mealSpace1);
	
			  break;

            case R.id.bttnIngred:
                clickBttn(bttnIngred, mealIngredientsFragment, mealSpace2);
	
			  break;

            case R.id.bttnMaking:
                clickBttn(bttnMaking, mealPrepFragment, mealSpace3);
                break;

			default:
		}
	}

    private void clickBttn(Button bttn, View content, View space){

        final Resources res = getResources();

        // A section's own button closes it, leaving none open. Example: with info open, tapping
        // info again hides it and resets all three fields to null.
        if(content.getVisibility()==View.VISIBLE) {
            bttn.setBackgroundColor(res.getColor(R.color.mainContentTextOverlayColor));
            content.setVisibility(View.GONE);
            space.setVisibility(View.INVISIBLE);
            activeView = null;
            lastSpace = null;
            lastBttn = null;
        } else {
            // Otherwise, any open section is closed first. Example: with info open, tapping
            // ingredients hides info and its spacer, recolours the info button, then opens
            // ingredients with a white button.
            if(activeView != null) activeView.setVisibility(View.GONE);
            if(lastSpace != null) lastSpace.setVisibility(View.INVISIBLE);
            if(lastBttn != null) lastBttn.setBackgroundColor(res.getColor(R.color.mainContentTextOverlayColor));
            bttn.setBackgroundColor(Color.WHITE);
            content.setVisibility(View.VISIBLE);
            space.setVisibility(View.VISIBLE);
            // Stored so the next press on another button can close this section.
            activeView = content;
            lastSpace = space;
            lastBttn = bttn;
        }
    }


    /**
     * Receives the image download result for one image view and one recipe.
     */
    private class ImageDownloadCallback implements NetworkCallback<File> {
        private ImageView imageView;
        private Entity<?> entity;

        public ImageDownloadCallback(ImageView view, Entity<?> ent) {
            imageView = view;
            entity = ent;
        }

        @Override
        public void onNetworkDown(Context context) {
            ((MainActivity) context).onNetworkDown();
        }

        @Override
        public void onResult(File result, boolean indirect) {
            // A missing file only logs, naming the URL when there is one; the image keeps its
            // current drawable.
            if (result == null || !result.exists()) {

                if(entity != null && entity.imageUrl != null) {
                    Log.i(FileCache.class, "Cannot download image: " + entity.imageUrl);
                } else {
                    Log.i(FileCache.class, "Cannot download image, no image url");
                }

            } else {
                // A download that ends after the fragment left its activity changes nothing.
                if (imageView != null && getActivity() != null) {
                    // Asks getEntityImage again for the view with a new callback and shows the
                    // drawable it returns.
                    imageView.setImageDrawable(((MainActivity)MealFragment.this.getActivity()).getEntityImage(entity, imageView.getDrawable(), new ImageDownloadCallback(imageView, entity)));
                }
            }
        }
    }


    private class ShoppingListClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // find frag and get person
            MealIngredientsFragment ingredientsFragment = (MealIngredientsFragment) getChildFragmentManager()
                    .findFragmentById(R.id.mealIngredientsFragment);
            if (ingredientsFragment != null) {
                // Stores the current person count on the clicked icon, next to the recipe tag,
                // before the activity handles the click. Without the ingredients child, nothing
                // happens.
                v.setTag(R.id.person_count, ingredientsFragment.getPersonCount());
                ((MainActivity) getActivity()).onShoppingListClicked(v);
            }
        }
    }
}
