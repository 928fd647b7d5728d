/*
 * Tests the recipe screens: the lists opened from the start screen's recipes tile, their letter or
 * time sections, the alphabet index, the ad row, search and filters. It also covers the detail
 * screen with its three sections and the compact screen for a recipe without a picture.
 * openRecipes finds the tile by its label and opens one of the list buttons. rows reads the
 * laid-out list texts without ad labels, so expected lists hold only sections and titles.
 * MealInfoFragment is also built from arguments alone to count its stars.
 */
package de.evlator.schlankfit;

import static de.evlator.schlankfit.AppTestSupport.clickRow;
import static de.evlator.schlankfit.AppTestSupport.current;
import static de.evlator.schlankfit.AppTestSupport.idle;
import static de.evlator.schlankfit.AppTestSupport.layout;
import static de.evlator.schlankfit.AppTestSupport.startMain;
import static de.evlator.schlankfit.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import de.evlator.schlankfit.model.RecipesListAdapter;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecipesTest extends AppTestSupport {

    /**
     * Scans every view under content_frame for the R.string.rezepte label, keeping the last match,
     * and clicks its parent, which acts as the tile. Without a match, tile stays null and
     * getParent() throws.
     */
    private static RecipesFragment openRecipes(MainActivity main, int tileId) {
        TextView tile = null;
        for (View v : AppTestSupport.views(main.findViewById(R.id.content_frame))) {
            if (v instanceof TextView && main.getString(R.string.rezepte).equals(((TextView) v).getText().toString())) tile = (TextView) v;
        }
        ((View) tile.getParent()).performClick();
        assertTrue(current(main) instanceof RecipesMainFragment);
        current(main).getView().findViewById(tileId).performClick();
        return (RecipesFragment) current(main);
    }

    /**
     * Only laid-out rows are read; removeAll drops every "Anzeige" label, so the ad row adds
     * nothing to the compared list.
     */
    private static List<String> rows(RecipesFragment fragment) {
        ListView list = fragment.getView().findViewById(R.id.recipesListView);
        layout(list);
        List<String> rows = texts(list);
        rows.removeAll(Arrays.asList("Anzeige"));
        return rows;
    }

    @Test
    public void allRecipesUnderLetterSectionsWithIndexAndAnAdAfterTheSixth() {
        MainActivity main = startMain();
        RecipesFragment recipes = openRecipes(main, R.id.all_recipes);
        List<String> rows = rows(recipes);
        assertEquals(Arrays.asList("A", "Apfel mit Mandeln", "G", "Gemüsecurry mit Reis", "Gemüsesticks mit Dip",
                "H", "Haferflocken mit Beeren", "Hähnchenbrust mit Ofengemüse", "J", "Joghurt mit Honig"), rows.subList(0, 10));
        // The list wraps its adapter in a HeaderViewListAdapter; the checks below use the wrapped
        // RecipesListAdapter and its positions.
        RecipesListAdapter adapter = (RecipesListAdapter) ((android.widget.HeaderViewListAdapter)
                ((ListView) recipes.getView().findViewById(R.id.recipesListView)).getAdapter()).getWrappedAdapter();
        int items = 0;
        ViewGroup ad = null;
        // View type 0 counts recipes and type 2 marks the ad. Checking inside the loop requires
        // the ad to come right after the sixth recipe, and the ad's view is built here for the
        // release check at the end.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == 0) items++;
            if (adapter.getItemViewType(i) == 2) assertEquals(6, items);
            if (adapter.getItemViewType(i) == 2) ad = (ViewGroup) adapter.getView(i, null, (ListView) recipes.getView().findViewById(R.id.recipesListView));
        }
        // 13 recipes in all; sections and the ad are not counted.
        assertEquals(13, items);
        assertEquals(1, ad.getChildCount());

        ViewGroup index = recipes.getView().findViewById(R.id.alphabet_list);
        assertEquals(Arrays.asList("A", "G", "H", "J", "L", "P", "R", "T", "V", "Z"), texts(index));
        ListView list = recipes.getView().findViewById(R.id.recipesListView);
        // Child 8 of the index is V. The click selects that section's list position, and
        // subtracting the header count turns it back into an adapter position.
        index.getChildAt(8).performClick();
        assertTrue(adapter.getItem(list.getSelectedItemPosition() - list.getHeaderViewsCount()).toString().length() > 0);
        assertEquals("V", ((RecipesListAdapter.Section) adapter.getItem(list.getSelectedItemPosition() - list.getHeaderViewsCount())).text);

        Button sort = recipes.getView().findViewById(R.id.bttnRecipesSort);
        // Sorting by time replaces the letter sections with duration sections, and the button then
        // offers sorting by name.
        sort.performClick();
        assertEquals(main.getString(R.string.sortName), sort.getText().toString());
        assertEquals(Arrays.asList("2 min", "Apfel mit Mandeln", "3 min", "Joghurt mit Honig", "5 min", "Vollkornbrot mit Kräuterquark"),
                rows(recipes).subList(0, 6));

        // leaving the list releases its ad
        main.onBackPressed();
        current(main);
        assertTrue(recipes.isDetached() || recipes.getActivity() == null);
        // The ad view built above has lost its child once the list fragment is gone.
        assertEquals(0, ad.getChildCount());
    }

    @Test
    public void lunchShowsPictureRowsAndBackKeepsTheQuery() {
        MainActivity main = startMain();
        RecipesFragment lunch = openRecipes(main, R.id.lunch);
        assertEquals(Arrays.asList("G", "Gemüsecurry mit Reis", "H", "Hähnchenbrust mit Ofengemüse", "L", "Lachs mit Kartoffeln",
                "Linsensuppe"), rows(lunch));
        ListView list = lunch.getView().findViewById(R.id.recipesListView);
        // Lunch rows carry a picture view.
        assertTrue(list.getChildAt(2).findViewById(R.id.recipesListImage) != null);

        clickRow(list, "Lachs mit Kartoffeln");
        assertTrue(current(main) instanceof MealFragment);
        main.onBackPressed();
        // Back restores the same fragment instance with the same rows, Lachs still at index 5.
        assertEquals(lunch, current(main));
        assertEquals("Lachs mit Kartoffeln", rows(lunch).get(5));
    }

    @Test
    public void searchNeedsTwoCharactersAndFindsByTitle() {
        MainActivity main = startMain();
        RecipesFragment recipes = openRecipes(main, R.id.all_recipes);
        EditText search = recipes.getView().findViewById(R.id.search);
        // A single character is refused: the search error text must appear somewhere under the
        // main layout.
        search.setText("L");
        recipes.getView().findViewById(R.id.btn_search).performClick();
        boolean shown = false;
        for (View v : AppTestSupport.views(main.findViewById(R.id.main)))
            shown |= v instanceof TextView && main.getString(R.string.search_err).equals(((TextView) v).getText().toString());
        assertTrue(shown);

        // A query with an apostrophe finds nothing, and the empty view shows.
        search.setText("sal'at");
        main.onQuickSearchSubmit(search);
        assertEquals(View.VISIBLE, recipes.getView().findViewById(R.id.empty_result).getVisibility());
        search.setText("salat");
        main.onQuickSearchSubmit(search);
        // Both titles contain "salat" inside a longer word, so matching works on parts of the
        // title.
        assertEquals(Arrays.asList("P", "Putenstreifen auf Blattsalat", "T", "Tomatensalat mit Mozzarella"), rows(recipes));
    }

    @Test
    public void filterByDietTypeTimeAndVegetarian() {
        MainActivity main = startMain();
        RecipesFragment recipes = openRecipes(main, R.id.all_recipes);
        View root = recipes.getView();
        root.findViewById(R.id.btn_filter).performClick();
        NumberPicker type = root.findViewById(R.id.diettype_picker);
        NumberPicker time = root.findViewById(R.id.time_picker);
        // Value 1 of the type picker is the quick diet; together with time value 2 it leaves two
        // recipes.
        assertEquals("Schnelle Diät", type.getDisplayedValues()[1]);
        type.setValue(1);
        time.setValue(2);
        root.findViewById(R.id.set_filter).performClick();
        assertEquals(Arrays.asList("L", "Lachs mit Kartoffeln", "P", "Putenstreifen auf Blattsalat"), rows(recipes));

        ((android.widget.CheckBox) root.findViewById(R.id.vegi_checkBox)).setChecked(true);
        // Adding vegetarian to the same filter leaves no recipes, so the empty view shows.
        root.findViewById(R.id.set_filter).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_result).getVisibility());
    }

    @Test
    public void recipeDetailShowsInfoScaledIngredientsAndStepsOnce() {
        MainActivity main = startMain();
        RecipesFragment lunch = openRecipes(main, R.id.lunch);
        clickRow((ListView) lunch.getView().findViewById(R.id.recipesListView), "Gemüsecurry mit Reis");
        MealFragment meal = (MealFragment) current(main);
        View root = meal.getView();
        assertEquals("Gemüsecurry mit Reis", ((TextView) root.findViewById(R.id.titleText)).getText().toString());

        root.findViewById(R.id.bttnInfo).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.mealInfoFragment).getVisibility());
        // The info section shows duration, kilocalories and fat, and the diet's name in quotes.
        assertEquals("30", ((TextView) root.findViewById(R.id.mealTime)).getText().toString());
        assertEquals("480", ((TextView) root.findViewById(R.id.mealKcal)).getText().toString());
        assertEquals("14 g", ((TextView) root.findViewById(R.id.mealF)).getText().toString());
        assertEquals("\"7-Tage-Stoffwechseldiät\"", ((TextView) root.findViewById(R.id.mealDietLink)).getText().toString());

        root.findViewById(R.id.bttnIngred).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.mealInfoFragment).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.mealIngredientsFragment).getVisibility());
        assertTrue(texts(root.findViewById(R.id.ingredientsList)).contains("60 g"));
        root.findViewById(R.id.bttnPerson).performClick();
        // One press on the persons button turns the 60 g line into 120 g.
        assertTrue(texts(root.findViewById(R.id.ingredientsList)).contains("120 g"));

        root.findViewById(R.id.bttnMaking).performClick();
        assertTrue(((TextView) root.findViewById(R.id.mealPreparationSteps)).getText().toString().startsWith("Reis garen."));

        // to the diet and back: the sections are there once
        root.findViewById(R.id.mealDietLink).performClick();
        assertTrue(current(main) instanceof DietDaysFragment);
        main.onBackPressed();
        assertEquals(meal, current(main));
        // Exactly three child fragments remain after the round trip, so coming back did not stack
        // a second set; the steps view likewise appears once.
        assertEquals(3, meal.getChildFragmentManager().getFragments().size());
        int steps = 0;
        for (View v : AppTestSupport.views(meal.getView())) if (v.getId() == R.id.mealPreparationSteps) steps++;
        assertEquals(1, steps);
        // the picture beside the diet's name leads there too
        meal.getView().findViewById(R.id.mealDietLinkImage).performClick();
        assertTrue(current(main) instanceof DietDaysFragment);
    }

    @Test
    public void aRichRecipeShowsSixteenStarsAtMost() {
        MainActivity main = startMain();
        MealInfoFragment info = new MealInfoFragment();
        Bundle args = new Bundle();
        args.putString("recipe", "{\"duration\":\"60\",\"difficulty\":\"mittel\",\"kilocalories\":\"1700\"}");
        args.putString("diets", "[]");
        info.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, info).commit();
        // The stars are ImageSpans inside the text of mealStarsImageContainer; for these values
        // the count must be exactly 16.
        CharSequence stars = ((TextView) current(main).getView().findViewById(R.id.mealStarsImageContainer)).getText();
        assertEquals(16, ((android.text.Spanned) stars).getSpans(0, stars.length(), android.text.style.ImageSpan.class).length);
    }

    @Test
    public void aRecipeWithoutPictureOpensTheCompactScreen() {
        MainActivity main = startMain();
        RecipesFragment dinner = openRecipes(main, R.id.dinner);
        clickRow((ListView) dinner.getView().findViewById(R.id.recipesListView), "Zucchini-Omelett");
        MealCompactFragment meal = (MealCompactFragment) current(main);
        List<String> shown = texts(meal.getView());
        assertTrue(shown.contains("Zucchini-Omelett"));
        assertTrue(shown.contains("270"));
        assertTrue(shown.contains("Zucchini und Zwiebel anbraten, verquirlte Eier darübergeben und stocken lassen."));
        // Only this recipe's steps show; the curry's first step here would mean another recipe's
        // data was used.
        assertFalse(shown.contains("Reis garen."));
    }
}
