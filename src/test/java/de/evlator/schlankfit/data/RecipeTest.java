/*
 * Tests Recipe's JSON round trip and its edits to the ingredients array by ingredient id. ROW is a
 * recipe record with string values, including the nested ingredients. The first test serialises
 * and parses it again and reads every getter. The second moves, removes and adds ingredients and
 * checks the resulting order through names.
 */
package de.evlator.schlankfit.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecipeTest {

    /**
     * Every value is a string, even the numeric ones; the loaded recipe gives diettype_id and
     * ingredient_id back as ints.
     */
    private static final String ROW = "{\"recipe_id\":\"5\",\"title\":\"Gemüsecurry mit Reis\",\"meal_id\":\"2\",\"duration\":\"30\","
            + "\"image\":\"recipes/curry.png\",\"diettype_id\":\"2\",\"vegetarian\":\"1\",\"ingredients\":["
            + "{\"ingredient_id\":\"12\",\"name\":\"Reis\",\"quantity\":\"60\",\"unit\":\"g\"},"
            + "{\"ingredient_id\":\"13\",\"name\":\"Currypaste\",\"quantity\":\"1\",\"unit\":\"TL\"},"
            + "{\"ingredient_id\":\"14\",\"name\":\"Kokosmilch\",\"quantity\":\"100\",\"unit\":\"ml\"}]}";

    @Test
    public void aSavedRecipeReloadsWithEveryKeyAndItsIngredients() throws Exception {
        Recipe saved = new Recipe(new JSONObject(ROW));
        // personCount is not in ROW; it is set so the check shows toJSONObject carries it through.
        saved.personCount = 2;
        Recipe loaded = new Recipe(new JSONObject(saved.toJSONObject().toString()));
        assertEquals("5", loaded.getId());
        assertEquals("Gemüsecurry mit Reis", loaded.getTitle());
        // title also fills the name field.
        assertEquals("Gemüsecurry mit Reis", loaded.name);
        assertEquals("2", loaded.getMealId());
        assertEquals("30", loaded.getDuration());
        assertEquals(2, loaded.getDietTypeId());
        assertTrue(loaded.isVegetarian());
        assertTrue(loaded.hasImage());
        assertEquals(2, loaded.personCount);
        assertEquals(3, loaded.ingredients.length);
        assertEquals("Kokosmilch", ((Ingredient) loaded.ingredients[2]).name);
        assertEquals(14, loaded.ingredients[2].id);
    }

    @Test
    public void ingredientsAreFoundMovedAndRemovedByTheirId() throws Exception {
        Recipe recipe = new Recipe(new JSONObject(ROW));
        assertEquals("Currypaste", recipe.getIngredientById(13).name);
        assertNull(recipe.getIngredientById(99));

        // sortIngredients(id, index) moves the ingredient to that index. Trace from Reis,
        // Currypaste, Kokosmilch: moving 14 to 0 gives Kokosmilch, Reis, Currypaste, and then
        // moving it to 2 restores the first order.
        assertTrue(recipe.sortIngredients(14, 0));
        assertEquals("Kokosmilch,Reis,Currypaste", names(recipe));
        assertTrue(recipe.sortIngredients(14, 2));
        assertEquals("Reis,Currypaste,Kokosmilch", names(recipe));
        // Index 3 is past the last of three places, and id 99 is unknown, so both return false.
        assertFalse(recipe.sortIngredients(14, 3));
        assertFalse(recipe.sortIngredients(99, 0));

        assertTrue(recipe.removeIngredient(13));
        assertEquals("Reis,Kokosmilch", names(recipe));
        // A second remove of the same id finds nothing and returns false.
        assertFalse(recipe.removeIngredient(13));
        // An ingredient with a negative id is appended at the end and is removed by that id.
        recipe.addIngredient(new Ingredient(new JSONObject("{\"ingredient_id\":-6,\"name\":\"Brot\",\"quantity\":\"1\",\"unit\":\"-\"}")));
        assertEquals("Reis,Kokosmilch,Brot", names(recipe));
        assertTrue(recipe.removeIngredient(-6));
    }

    private static String names(Recipe recipe) {
        StringBuilder sb = new StringBuilder();
        // Joins the ingredient names with commas, in array order.
        for (Entity<?> e : recipe.ingredients) sb.append(sb.length() > 0 ? "," : "").append(((Ingredient) e).name);
        return sb.toString();
    }
}
