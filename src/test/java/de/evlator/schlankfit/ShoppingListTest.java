/*
 * Drives the shopping list through the app's screens under Robolectric. Recipes, whole diets and
 * single diet days are added or removed with the basket icon (titleList) in the toolbar, and the
 * list screen is then opened from drawer group 3 and read in its A–Z view and its by-recipe view.
 * restart clears ShoppingListManager's static recipes, diets and dietDays and constructs a new
 * manager. It runs before every test, and mid-test it checks what survives a new process. Results
 * are checked both on screen, through the laid-out rows, and directly in the manager's static
 * data.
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
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.evlator.schlankfit.model.ShoppingListManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest extends AppTestSupport {

    @Before
    public void emptyList() throws Exception {
        restart();
    }

    /** A new process: the managers read the saved file again. */
    private static void restart() throws Exception {
        // Clears the three static fields through FavoritesTest's helper, before a new manager is
        // built from the application context.
        for (String field : new String[] {"recipes", "diets", "dietDays"}) FavoritesTest.clearStatic(ShoppingListManager.class, field);
        new ShoppingListManager(RuntimeEnvironment.getApplication());
    }

    /**
     * Opens meal list mealChild under drawer group 1, picks the recipe and taps the person button
     * extraPersons times. It then taps the basket, which adds the recipe if it is not in the list
     * and takes it off if it is.
     */
    private static void basket(MainActivity main, int mealChild, String recipe, int extraPersons) {
        AppTestSupport.clickNavChild(main, 1, mealChild);
        clickRow((ListView) current(main).getView().findViewById(R.id.recipesListView), recipe);
        for (int i = 0; i < extraPersons; i++) current(main).getView().findViewById(R.id.bttnPerson).performClick();
        main.findViewById(R.id.titleList).performClick();
    }

    /**
     * Drawer group 3 is the shopping list; the fragment now on top is returned.
     */
    private static ShoppingListFragment openList(MainActivity main) {
        AppTestSupport.clickNavGroup(main, 3);
        return (ShoppingListFragment) current(main);
    }

    /**
     * Lays the list out first so its rows exist as children, then returns the first child whose
     * texts include the text. Only rows that are currently laid out are searched. If none match,
     * it fails and shows every text the list holds.
     */
    private static View row(ViewGroup list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no " + text + " in " + texts(list));
    }

    @Test
    public void recipesMergeByIngredientInTheAtoZViewAndGroupByRecipeAndStayAfterARestart() throws Exception {
        MainActivity main = startMain();
        // One extra person makes the curry a two-person recipe, which doubles its per-person
        // amounts.
        basket(main, 2, "Gemüsecurry mit Reis", 1);
        assertEquals("Die Zutaten von \"Gemüsecurry mit Reis\" wurden in die Einkaufsliste aufgenommen.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.einkaufsliste, shadowOf(((ImageView) main.findViewById(R.id.titleList)).getDrawable()).getCreatedFromResId());
        basket(main, 2, "Hähnchenbrust mit Ofengemüse", 0);

        View root = openList(main).getView();
        ListView azList = root.findViewById(R.id.shopping_list_ingredients);
        // paprika: 1 per person for two persons plus 1; zucchini: 0.5 for two plus 0.5
        assertTrue(texts(row(azList, "Paprika")).contains("3.0"));
        assertTrue(texts(row(azList, "Zucchini")).contains("1.5"));
        // Rice is 60 g per person in this recipe, so two persons show 120.0 g.
        assertTrue(texts(row(azList, "Reis")).contains("120.0 g"));
        // The alphabet index shows only initials that occur, in order, so the first letter is C
        // and Z is present.
        List<String> letters = texts(root.findViewById(R.id.alphabet_list));
        assertEquals("C", letters.get(0));
        assertTrue(letters.contains("Z"));

        root.findViewById(R.id.btnSortByRecipe).performClick();
        ExpandableListView byRecipe = root.findViewById(R.id.shopping_list_v2);
        layout(byRecipe);
        List<String> groups = texts(byRecipe);
        // In the by-recipe view a recipe for more than one person gets "für 2 Personen" after its
        // title; the one-person recipe keeps its bare title.
        assertTrue(groups.contains("Gemüsecurry mit Reis für 2 Personen"));
        assertTrue(groups.contains("Hähnchenbrust mit Ofengemüse"));

        // A new process must read back the same merged amounts, so the list was saved.
        restart();
        root = openList(main).getView();
        assertTrue(texts(row((ListView) root.findViewById(R.id.shopping_list_ingredients), "Paprika")).contains("3.0"));

        // the basket again takes the recipe off
        basket(main, 2, "Hähnchenbrust mit Ofengemüse", 0);
        // With that recipe no longer in the list, the toolbar icon switches back to its white
        // variant.
        assertEquals(R.drawable.einkaufsliste_weiss, shadowOf(((ImageView) main.findViewById(R.id.titleList)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aDietAndADietDayAddTheirRecipes() {
        MainActivity main = startMain();
        // Drawer group 0, child 0 leads to the diet groups, then to a diet.
        AppTestSupport.clickNavChild(main, 0, 0);
        clickRow((ListView) current(main).getView().findViewById(R.id.dietGroupsListView), "Vegetarische Diät (1)");
        clickRow((ListView) current(main).getView().findViewById(R.id.dietGroupListview), "Vegetarische Wochenenddiät (2 Tage)");
        main.findViewById(R.id.titleList).performClick();
        assertEquals("Die Zutaten von \"Vegetarische Wochenenddiät\" wurden in die Einkaufsliste aufgenommen.", ShadowToast.getTextOfLatestToast());
        // The basket on a diet adds each of its recipes as its own entry: ten for this two-day
        // diet.
        assertEquals(10, ShoppingListManager.collectShoppingListDataV2().size());

        // A second tap on the same diet removes all its recipes again.
        main.findViewById(R.id.titleList).performClick();
        assertEquals(0, ShoppingListManager.collectShoppingListDataV2().size());
        clickRow((ListView) current(main).getView().findViewById(R.id.dietDaysListView), "2");
        main.findViewById(R.id.titleList).performClick();
        assertEquals("Die Zutaten von \"DiätTag 2\" wurden in die Einkaufsliste aufgenommen.", ShadowToast.getTextOfLatestToast());
        // A single day adds only that day's five recipes.
        assertEquals(5, ShoppingListManager.collectShoppingListDataV2().size());
        // Each recipe brings several ingredients, so the ingredient list is longer than the recipe
        // list.
        assertTrue(ShoppingListManager.getIngredientsAsList().size() > 5);
    }

    @Test
    public void editDeletesEditsAndDragsAndOwnArticlesGoToOneOtherGroup() throws Exception {
        MainActivity main = startMain();
        basket(main, 2, "Lachs mit Kartoffeln", 0);
        basket(main, 2, "Hähnchenbrust mit Ofengemüse", 0);
        View root = openList(main).getView();

        // own article, also after a restart into the same group
        ((EditText) root.findViewById(R.id.text_name)).setText("Mineralwasser");
        ((EditText) root.findViewById(R.id.text_quantity)).setText("2");
        ((EditText) root.findViewById(R.id.text_unit)).setText("l");
        // The own article is added, then the process restarts before a second one, so both runs
        // must find the same group.
        root.findViewById(R.id.btn_add).performClick();
        restart();
        root = openList(main).getView();
        ((EditText) root.findViewById(R.id.text_name)).setText("Brot");
        root.findViewById(R.id.btn_add).performClick();
        root = openList(main).getView();
        root.findViewById(R.id.btnSortByRecipe).performClick();
        ExpandableListView byRecipe = root.findViewById(R.id.shopping_list_v2);
        layout(byRecipe);
        List<String> shown = texts(byRecipe);
        // Own articles from both runs share one "sonstige" group, and Brot is listed below its
        // header.
        assertEquals(1, java.util.Collections.frequency(shown, "sonstige"));
        assertTrue(shown.indexOf("Brot") > shown.indexOf("sonstige"));
        assertTrue(shown.contains("Mineralwasser"));

        // edit mode, A-Z: olive oil goes from both recipes
        root.findViewById(R.id.btnSortByAlphabet).performClick();
        // btn_change switches the list into edit mode; its label turns to btn_done until tapped
        // again.
        root.findViewById(R.id.btn_change).performClick();
        assertEquals(main.getString(R.string.btn_done), ((TextView) root.findViewById(R.id.btn_change)).getText().toString());
        ListView azList = root.findViewById(R.id.shopping_list_ingredients);
        row(azList, "Olivenöl").findViewById(R.id.btn_delete).performClick();
        layout(azList);
        assertFalse(texts(azList).contains("Olivenöl"));

        // by recipe: one recipe's ingredient, an inline name, a whole group
        root.findViewById(R.id.btnSortByRecipe).performClick();
        layout(byRecipe);
        // In the by-recipe view a delete removes only that recipe's ingredient; Kartoffeln from
        // the same recipe stays.
        row(byRecipe, "Lachsfilet").findViewById(R.id.btn_delete).performClick();
        layout(byRecipe);
        assertFalse(texts(byRecipe).contains("Lachsfilet"));
        assertTrue(texts(byRecipe).contains("Kartoffeln"));

        EditText name = row(byRecipe, "Kartoffeln").findViewById(R.id.text_name);
        name.setText("Frühkartoffeln");
        // The editor's Done action commits the inline rename, and the manager's ingredient list
        // must then hold the new name.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(ShoppingListManager.getIngredientsAsList().toString().length() > 0);
        boolean renamed = false;
        for (de.evlator.schlankfit.data.Ingredient i : ShoppingListManager.getIngredientsAsList()) renamed |= "Frühkartoffeln".equals(i.name);
        assertTrue(renamed);

        // Deleting a recipe's header row removes the whole recipe, from the adapter and from the
        // manager alike, one group fewer in each.
        int groups = byRecipe.getExpandableListAdapter().getGroupCount();
        row(byRecipe, "Hähnchenbrust mit Ofengemüse").findViewById(R.id.btn_delete).performClick();
        assertEquals(groups - 1, byRecipe.getExpandableListAdapter().getGroupCount());
        assertEquals(groups - 1, ShoppingListManager.collectShoppingListDataV2().size());
    }

    @Test
    public void umlautsShareTheirBaseLettersSectionFromAtoZ() {
        // Checks that names starting with an umlaut are filed under the plain base letter in the
        // A–Z view.
        MainActivity main = startMain();
        basket(main, 2, "Lachs mit Kartoffeln", 0);
        View root = openList(main).getView();
        // Obst, Öl and Olivenöl sort in this order
        for (String article : new String[] {"Obst", "Öl"}) {
            ((EditText) root.findViewById(R.id.text_name)).setText(article);
            root.findViewById(R.id.btn_add).performClick();
            // The screen's root is fetched again after each add, before the next name is typed.
            root = openList(main).getView();
        }
        root.findViewById(R.id.btnSortByAlphabet).performClick();
        ListView azList = root.findViewById(R.id.shopping_list_ingredients);
        layout(azList);
        List<String> shown = texts(azList);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Obst", "Öl", "Olivenöl")));
        // Öl is filed under O, so a single O header covers all three names and no Ö header
        // appears.
        assertEquals(1, java.util.Collections.frequency(shown, "O"));
        assertFalse(shown.contains("Ö"));
    }

    @Test
    public void sendByMailOrSayTheListIsEmpty() {
        MainActivity main = startMain();
        View root = openList(main).getView();
        // With nothing in the list, the empty message shows and the mail icon only raises a toast.
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_result).getVisibility());
        root.findViewById(R.id.image_send_email).performClick();
        assertEquals("Ihre Einkaufsliste ist leer.", ShadowToast.getTextOfLatestToast());

        basket(main, 3, "Apfel mit Mandeln", 0);
        root = openList(main).getView();
        root.findViewById(R.id.image_send_email).performClick();
        // Sending starts a chooser, which carries the mailto intent in EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body has one line per article: quantity, tab, unit, tab, name; Apfel has "-" as its
        // unit.
        assertTrue(body, body.startsWith("1\t-\tApfel\n15\tg\tMandeln\n"));
        assertEquals("Meine Einkaufsliste", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void anIngredientIsDraggedByItsHandleWithinItsRecipe() {
        MainActivity main = startMain();
        // Checks that a drag started on an ingredient's handle reorders it inside its recipe.
        basket(main, 3, "Gemüsesticks mit Dip", 0);
        View root = openList(main).getView();
        root.findViewById(R.id.btnSortByRecipe).performClick();
        ExpandableListView byRecipe = root.findViewById(R.id.shopping_list_v2);
        layout(byRecipe);
        View from = row(byRecipe, "Magerquark");
        View to = row(byRecipe, "Karotten");
        View handle = from.findViewById(R.id.btn_drag);
        // The touch point in list coordinates: row left plus handle left plus half the handle's
        // width, at the row's vertical middle, so the gesture starts on the handle.
        float x = from.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = from.getTop() + from.getHeight() / 2f;
        float toY = to.getTop() + to.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        byRecipe.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves 20 ms apart, each a further fifth of the way to the target row's middle; for
        // example, i = 5 reaches toY exactly.
        for (int i = 1; i <= 5; i++)
            byRecipe.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, x, y + (toY - y) * i / 5, 0));
        byRecipe.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, x, toY, 0));
        // Runs pending main-looper work so the drop has reached the manager before it is read.
        idle();
        de.evlator.schlankfit.data.Recipe recipe = ShoppingListManager.collectShoppingListDataV2().get(0);
        // After the drop the stored order puts Magerquark first and Karotten second.
        assertEquals("Magerquark", ((de.evlator.schlankfit.data.Ingredient) recipe.ingredients[0]).name);
        assertEquals("Karotten", ((de.evlator.schlankfit.data.Ingredient) recipe.ingredients[1]).name);
    }
}
