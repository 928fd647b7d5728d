/*
 * Shows one day of a diet: the day's recipes in a list framed by ad rows, a shopping-list icon in
 * the activity's title bar, and start, pause and cancel controls for running the diet. The
 * argument bundle gives the diet id, day number, image, title and day count. For the custom diet
 * it also gives a JSON entity holding the recipes; other diets are loaded as JSON through
 * SQLiteHelper's getData. Tapping a recipe opens a compact or a full meal screen, depending on the
 * row's layout. The diet controls read and change state kept by ActiveDietManager, and
 * onDestroyView resets the title-bar icon that this view made visible.
 */
package de.evlator.schlankfit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.evlator.schlankfit.data.ActiveDiet;
import de.evlator.schlankfit.data.DietDay;
import de.evlator.schlankfit.data.Entity;
import de.evlator.schlankfit.data.Recipe;
import de.evlator.schlankfit.model.ActiveDietManager;
import de.evlator.schlankfit.model.RecipeListAdapter;
import de.evlator.schlankfit.model.ShoppingListManager;
import de.evlator.schlankfit.sqlite.SQLiteHelper;
import de.evlator.schlankfit.ui.util.MealImageUtil;
import de.evlator.schlankfit.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeFragment extends AdFragment {

    /**
     * Set by the start button's handler to record whether a confirmation dialog has taken over
     * starting the diet. It lives on the fragment because the anonymous listener assigns it.
     */
    boolean hasActiveDiet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must be set before this runs: args is dereferenced without a check.
        final Bundle args = this.getArguments();
        final String day = args.getString("day");
        final int days = args.getInt("days");
        final String id = args.getString("id");
        final String image = args.getString("image");
        final String title = args.getString("title");
        final String entity = args.getString("entity");
        JSONObject obj = null;

        // The entity string is optional. If it is missing or not valid JSON, obj stays null, and
        // only the custom-diet branch below reads it.
        if (entity != null) {
            try {
                obj = new JSONObject(entity);
            } catch (JSONException e) {
                Log.w(this, "cannot create obj from string");
                e.printStackTrace();
            }
        }

        View rootView = inflater.inflate(R.layout.fragment_diet_day, container, false);

        TextView titleText = (TextView) rootView.findViewById(R.id.titleText);
        titleText.setText("Tag " + day);

        // The shopping-list icon belongs to the activity layout, not to rootView, so it may be
        // absent. When present it is made visible and shows the filled icon if this day is already
        // on the shopping list, otherwise the white one.
        ImageView titleList = (ImageView) getActivity().findViewById(R.id.titleList);
        if (titleList != null) {
            titleList.setVisibility(View.VISIBLE);
            DietDay dd = new DietDay(id, day, image);
            if (ShoppingListManager.has(dd))
                titleList.setImageResource(R.drawable.einkaufsliste);
            else
                titleList.setImageResource(R.drawable.einkaufsliste_weiss);
            if (dd != null)
                titleList.setTag(dd);
            // Forwards the tapped icon, whose tag is this DietDay, to
            // MainActivity.onShoppingListClicked.
            titleList.setOnClickListener(new ShoppingListClickListener());
        }
        // The title bar's favourite icon is hidden on this screen.
        final View titleFav = getActivity().findViewById(R.id.titleFav);
        titleFav.setVisibility(View.INVISIBLE);

        // Queried for every diet, although only the non-custom branch parses the result.
        final String request = SQLiteHelper.GetInstance().getData("getmeals?dietId=" + id + ",dayNo=" + day);
        final List<Recipe> recipes = new ArrayList<Recipe>();

        // The custom diet carries its recipes inside the entity argument instead of the database;
        // each entity is cast to Recipe.
        if (ActiveDietManager.CUSTOM_DIET_ID.equals(id)) {
            // const sonderbehandlung
            final Entity<?>[] entityRecipes = new DietDay(obj).getRecipes();
            for (int i = 0; i < entityRecipes.length; i++) {
                recipes.add((Recipe) entityRecipes[i]);
            }
        } else {

            JSONObject json;
            try {
                json = new JSONObject(request);
                JSONArray array = json.optJSONArray("meals");
                // Meals arrive in stored order, and the two snack kinds are inserted by index so
                // they sit between the main meals. Example: after A and B are appended, a morning
                // snack arriving third is inserted at index 1, giving A, snack, B; later meals are
                // still appended at the end. Each insert needs that many recipes already in the
                // list.
                for (int i = 0; i < array.length(); i++) {
                    Recipe r = new Recipe(array.getJSONObject(i));
                    // meal 5 goes to position 1, meal 6 to position 3
                    if (MealImageUtil.ID_VORMITTAGS_SNACK.equals(r.getMealId())) {
                        recipes.add(1, r);
                    } else if (MealImageUtil.ID_NACHMITTAGS_SNACK.equals(r.getMealId())) {
                        recipes.add(3, r);
                    } else {
                        recipes.add(r);
                    }
                }
            } catch (JSONException e) {
                // A parse failure is logged, and the list keeps whatever recipes were added before
                // it.
                Log.e(RecipeFragment.class, e);
            }
        }

        ListView listview = (ListView) rootView.findViewById(R.id.dietDayListView);

        try {
            // The header and footer each get their own container from getAdContainer, and a null
            // one is simply left out.
            final View header = getAdContainer();
            if (header != null)
                listview.addHeaderView(header);

            final View footer = getAdContainer();
            if (footer != null)
                listview.addFooterView(footer);

            setAdContainer(header, footer, listview);
            setAds(Application.AD_VIEWS.AD_VIEW_DIET_DAY);
        } catch (Throwable t) {
            Log.e(this, "Error inflating ad container");
        }

        RecipeListAdapter adapter = new RecipeListAdapter(this.getActivity(), recipes);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ad header and footer rows carry no recipe.
                if (view.getTag(R.id.recipe_id) == null) return;
                final Bundle bundle = new Bundle();
                bundle.putString("recipe_id", view.getTag(R.id.recipe_id).toString());

                final Fragment fragobj;
                final String identifier;
                // Rows inflated with the no-image layout open the compact meal screen and all
                // others open the full one. The identifier serves as both the fragment tag and the
                // back-stack name.
                if (view.getId() == R.id.recipe_list_item_no_image) {
                    fragobj = new MealCompactFragment();
                    identifier = "mealcompactFromRecipe";
                } else {
                    fragobj = new MealFragment();
                    identifier = "mealFullFromRecipe";
                }

                fragobj.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragobj, identifier)
                        .addToBackStack(identifier).commit();

            }
        });

        final View view = rootView.findViewById(R.id.bttnPauseCancleDiet);
        final Button bttnStartDiet = (Button) rootView.findViewById(R.id.bttnStartDiet);
        final Button bttnPauseDiet = (Button) rootView.findViewById(R.id.bttnPauseDiet);
        final Button bttnCancleDiet = (Button) rootView.findViewById(R.id.bttnCancleDiet);

        // When this diet is the active one, the pause/cancel group replaces the start button, and
        // the pause button shows the resume label if the diet is paused.
        if (ActiveDietManager.has(id)) {
            bttnStartDiet.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
            if (ActiveDietManager.isPause()) {
                bttnPauseDiet.setText(R.string.resumeDiet);
            }
        }

        bttnStartDiet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Reset on each tap. If another diet is active, a confirmation dialog opens and
                // the flag stops the direct start below from running; on Yes the dialog deletes
                // the active diet and then starts this one. Example: with no active diet the flag
                // stays false and startDiet runs at once.
                hasActiveDiet = false;
                if (ActiveDietManager.hasActivDiet()) {
                    hasActiveDiet = true;
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.diet_start_warn).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ActiveDietManager.del(getActivity());
                            startDiet(v);
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.create().show();
                }

                if (!hasActiveDiet)
                    startDiet(v);
            }

            // Hides the start button, resets the pause button to its pause label, shows the
            // pause/cancel group, and saves this diet through ActiveDietManager with the id, title
            // and day count from the arguments and a final flag of false.
            private void startDiet(View v) {
                v.setVisibility(View.GONE);
                Resources res = getResources();
                if (res.getString(R.string.resumeDiet).equals(bttnPauseDiet.getText())) {
                    bttnPauseDiet.setText(res.getString(R.string.pauseDiet));
                }
                view.setVisibility(View.VISIBLE);
                ActiveDietManager.save(RecipeFragment.this.getActivity(), new ActiveDiet(id, title, days, false));
            }
        });
        bttnPauseDiet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current label serves as the pause state. If it shows the pause
                // label the diet is running, so a tap pauses it and switches the label to resume;
                // the reverse happens otherwise.
                TextView textView = (TextView) v;
                Resources res = getResources();
                if (res.getString(R.string.pauseDiet).equals(textView.getText())) {
                    textView.setText(res.getString(R.string.resumeDiet));
                    ActiveDietManager.setPause(RecipeFragment.this.getActivity(), true);
                } else {
                    textView.setText(res.getString(R.string.pauseDiet));
                    ActiveDietManager.setPause(RecipeFragment.this.getActivity(), false);
                }
            }
        });
        bttnCancleDiet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Only on Yes does the view return to the start button and the active diet get
                // deleted; No does nothing.
                builder.setMessage(R.string.diet_stop_warn).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        bttnStartDiet.setVisibility(View.VISIBLE);
                        view.setVisibility(View.GONE);
                        ActiveDietManager.del(getActivity());
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder.create().show();
            }
        });

        ((MainActivity) getActivity()).trackPageView("DietDay", null);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Undoes the title-bar changes made in onCreateView, hiding the shopping-list icon and
        // restoring its white image before the base class tears the view down.
        ImageView btn = (ImageView) getActivity().findViewById(R.id.titleList);
        btn.setVisibility(View.INVISIBLE);
        btn.setImageResource(R.drawable.einkaufsliste_weiss);
        super.onDestroyView();
    }

    /**
     * An inner class, so getActivity() refers to this fragment's host.
     */
    private class ShoppingListClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ((MainActivity) getActivity()).onShoppingListClicked(view);
        }

    }

}
