/*
 * Lists the user's favourite recipes as rows built by hand into a LinearLayout inside a scroll
 * container, with a one-pixel divider after each row. Tapping a row opens the compact meal screen
 * for that recipe. Tapping a row's image asks for confirmation, then removes the favourite from
 * FavoriteManager and removes the row and its divider from the list. An ad is placed into the list
 * once there are enough favourites, and a no-entries text takes the list's place whenever it has
 * no children.
 */
package de.evlator.schlankfit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.evlator.schlankfit.ads.ListingAds;
import de.evlator.schlankfit.data.Entity;
import de.evlator.schlankfit.data.Recipe;
import de.evlator.schlankfit.model.FavoriteManager;
import de.evlator.schlankfit.ui.util.MealImageUtil;

public class RecipesFavoriteFragment extends AdFragment {

    private LinearLayout layout;
    private TextView noFavText;
    /**
     * Kept so onDetach can destroy the list ad; stays null when no ad was requested or none was
     * returned.
     */
    private View adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recipes_favorite, container, false);

        TextView titleText = (TextView) rootView.findViewById(R.id.titleText);
        titleText.setText(R.string.recipeFav);
        noFavText = (TextView) rootView.findViewById(R.id.recipesNoEntryText);
        layout = (LinearLayout) rootView.findViewById(R.id.recipesFavList);

        // Selects the favourites ad slot and binds the top and bottom ad containers around the
        // scroll container.
        setAds(Application.AD_VIEWS.AD_VIEW_FAVORITES);
        setAdContainer(rootView, R.id.ad_container_top, R.id.ad_container_bottom, R.id.scroll_container);

        Entity<?>[] recipes = FavoriteManager.getRecipes();
        LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linLayoutParam.setMargins(0, 15, 0, 15);

        for (int i = 0; i < recipes.length; i++) {
            final Recipe recipe = (Recipe) recipes[i];

            // The row's divider, created first so the remove handler can capture it along with
            // item.
            final View view = new View(getActivity());
            final View item = inflater.inflate(R.layout.recipes_favorite_item, container, false);
            // The recipe id stored as the row's tag is what a row click puts under recipe_id.
            item.setTag(recipe.getId());
            ImageView mealImageView = (ImageView) item.findViewById(R.id.recipesMealImage);
            mealImageView.setImageResource(MealImageUtil.getMealImageBlack(recipe.getMealId()));
            TextView text = (TextView) item.findViewById(R.id.recipesFavTitle);
            text.setText(recipe.getTitle());
            ImageView imgView = (ImageView) item.findViewById(R.id.recipesFavImage);
            // The image carries the whole recipe entity under R.id.entity, and the remove handler
            // passes it to FavoriteManager.toggle with false.
            imgView.setTag(R.id.entity, recipe);
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Entity<?> entity = (Entity<?>) v.getTag(R.id.entity);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.dialogMsg).setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            FavoriteManager.toggle(getActivity(), entity, false);
                            // Removes both the row and its own divider, then checks again whether
                            // the list is now empty.
                            layout.removeView(view);
                            layout.removeView(item);
                            showHideNoFavText();
                        }
                    }).setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.create().show();
                }
            });


            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Bundle bundle = new Bundle();
                    bundle.putString("recipe_id", v.getTag().toString());

                    final Fragment fragobj = new MealCompactFragment();

                    fragobj.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragobj,
                            "mealcompactFromRecipeFav").addToBackStack("mealcompactFromRecipeFav").commit();

                }
            });

            layout.addView(item, linLayoutParam);

            view.setBackgroundResource(R.drawable.nav_divider);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            layout.addView(view);
        }

        // Each recipe adds two children, its row and its divider, so index 12 falls just after the
        // sixth divider and index 13 holds the ad's own divider. Example: with six recipes,
        // children 0 to 11 are theirs and the ad goes in at 12.
        if (recipes.length >= Application.ADS_LISTING_POSITION) {
            final View v = getAdContainer();
            if (v instanceof ViewGroup) {
                adView = requestListAdd();

                if (adView != null) {
                    ((ViewGroup) v).addView(adView);
                    layout.addView(v, 12);
                    View view = new View(getActivity());
                    view.setBackgroundResource(R.drawable.nav_divider);
                    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    layout.addView(view, 13);
                }
            }
        }

        showHideNoFavText();

        ((MainActivity) getActivity()).trackPageView("RecipesFavorite", null);

        return rootView;
    }

    private void showHideNoFavText() {
        // Any child counts toward showing the list, including an inserted ad container or a
        // divider.
        if (layout.getChildCount() > 0) {
            noFavText.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
        } else {
            noFavText.setVisibility(View.VISIBLE);
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        // Releases the listing ad obtained in onCreateView through ListingAds.
        if (adView != null)
            ListingAds.destroy(adView);
        super.onDetach();
    }
}
