/*
 * Lists a recipe's ingredients from the JSON array passed in the "ingredients" argument. The array
 * is scaled by a person count. setData parses each element into an Ingredient, and buildLayout
 * draws one row per ingredient, showing the quantity multiplied by the count and then the name.
 * The count lives only as the text of bttnPerson. Each click raises it, wrapping from 8 back to 1,
 * and rebuilds the rows. getPersonCount reads the same text for other callers.
 */
package de.evlator.schlankfit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.evlator.schlankfit.data.Ingredient;
import de.evlator.schlankfit.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MealIngredientsFragment extends Fragment {
    private View rootView;
    /**
     * Filled by setData and read by buildLayout, so setData must run before any rebuild.
     */
    private ArrayList<Ingredient> ingredients;
    private LinearLayout ingredientsList;
    /**
     * The button's text is the current person count as a decimal integer. It is parsed on each
     * click, in setData and in getPersonCount, so the layout's initial text must be a number.
     */
    private Button bttnPerson;

    public MealIngredientsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        String recipeIngredients = bundle.getString("ingredients");

        rootView = inflater.inflate(R.layout.fragment_meal_ingredients, container, false);

        ingredientsList = (LinearLayout) rootView.findViewById(R.id.ingredientsList);

        final TextView mealPerson = (TextView) rootView.findViewById(R.id.mealPerson);
        bttnPerson = (Button) rootView.findViewById(R.id.bttnPerson);

        bttnPerson.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int person = Integer.parseInt(bttnPerson.getText()
                        .toString());
                person++;
                // Cycle through 1..8 persons
                if (person > 8) {
                    person = 1;
                    mealPerson.setText(R.string.mealTitle2_1);
                } else if (person == 2) {
                    mealPerson.setText(R.string.mealTitle2_2);
                }
                bttnPerson.setText(String.valueOf(person));
                buildLayout(person);
            }
        });

        try {
            JSONArray ingrObj = new JSONArray(recipeIngredients);
            setData(ingrObj);
        } catch (JSONException e) {
            Log.e(MealIngredientsFragment.class, e);
        }

        return rootView;
    }

    public void setData(JSONArray ingrObj) {
        // A fresh list is built on every call. If an element fails to parse, the elements before
        // it are kept, and the layout is still built from them.
        ingredients = new ArrayList<>();
        try {
            for (int i = 0; i < ingrObj.length(); i++) {
                JSONObject obj = ingrObj.getJSONObject(i);
                ingredients.add(new Ingredient(obj));
            }
        } catch (JSONException e) {
            Log.e(MealIngredientsFragment.class, e);
        }
        // Rebuilds using the count currently shown, so new data keeps the chosen number of
        // persons.
        buildLayout(Integer.valueOf(bttnPerson.getText().toString()));
    }

    private void buildLayout(int pers) {
        // Clears the old rows so that a rebuild replaces the list instead of appending to it.
        ingredientsList.removeAllViews();

        for (final Iterator<Ingredient> iterator = ingredients.iterator(); iterator.hasNext(); ) {
            final Ingredient ingredient = iterator.next();

            LinearLayout ll = new LinearLayout(getActivity());
            ll.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linLayoutParam.setMargins(20, 15, 10, 15); // (int left, int top, int right, int bottom)

            TextView textViewQuantity = new TextView(getActivity());
            String quantity = ingredient.quantity;
            String unit = ingredient.unit;
            String ingredientText = "";
            if (!quantity.isEmpty()) {
                // The stored quantity is per person. "0.5" for 3 persons gives 1.5, shown as
                // "1.5". For 4 persons it gives 2.0, which matches its rounding and is shown as
                // "2". A non-numeric quantity makes Float.valueOf throw, and nothing catches it
                // here.
                float amount = Float.valueOf(quantity) * pers;
                // Whole amounts are shown without decimals
                if (amount == Math.round(amount)) {
                    ingredientText = String.format(Locale.getDefault(), "%.0f", amount);
                } else {
                    ingredientText = String.valueOf(amount);
                }
                // A unit of "-" means no unit is appended. An empty quantity leaves the cell
                // blank, unit included.
                if (!"-".equals(unit)) {
                    ingredientText += " " + unit;
                }
            }
            textViewQuantity.setText(ingredientText);
            // The fixed width of 200 px puts all the names in the same column.
            textViewQuantity.setLayoutParams(new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT));

            ll.addView(textViewQuantity);

            // Create textview for dynamic row for ingredient name
            TextView textViewIngredientName = new TextView(getActivity());
            textViewIngredientName.setText(ingredient.name);
            ll.addView(textViewIngredientName);
            ll.setTag(ingredient.id);
            ingredientsList.addView(ll, linLayoutParam);

            // Create view for dynamic row for horizontal separator line
            if (iterator.hasNext()) {
                final View separator = new View(getActivity());
                separator.setBackgroundResource(R.drawable.nav_divider);
                separator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                ingredientsList.addView(separator);
            }
        }
    }

    /**
     * Returns 1 before onCreateView has created the button.
     */
    public int getPersonCount() {
        return (bttnPerson != null) ? Integer.parseInt(bttnPerson.getText().toString())
                : 1;
    }
}
