package de.evlator.schlankfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.evlator.schlankfit.sqlite.SQLiteHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The native library sqlitedb on the bundled database, as the app opened it in onCreate. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    private static JSONObject get(String query) throws Exception {
        RuntimeEnvironment.getApplication();
        return new JSONObject(SQLiteHelper.GetInstance().getData(query));
    }

    private static String column(JSONArray rows, String key) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) sb.append(i > 0 ? "," : "").append(rows.getJSONObject(i).getString(key));
        return sb.toString();
    }

    @Test
    public void eachQueryAnswersWithTheShapeItsCallersRead() throws Exception {
        JSONArray groups = get("getdietgroups").getJSONArray("dietgroups");
        assertEquals("2,1", column(groups, "count"));
        assertEquals("Schnelle Diäten", groups.getJSONObject(0).getString("title_plural"));
        assertEquals("7,3", column(get("getdiets?diettypeId=1").getJSONArray("diets"), "days"));
        assertEquals("1,2", column(get("getdietdays?dietId=3").getJSONArray("dietdays"), "diet_day_no"));
        assertEquals("1,2,3,5,6", column(get("getmeals?dietId=1,dayNo=2").getJSONArray("meals"), "meal_id"));
        assertEquals("Apfel mit Mandeln,Gemüsesticks mit Dip,Joghurt mit Honig",
                column(get("getrecipes?mealId=4").getJSONArray("recipes"), "title"));
        assertEquals("Linsensuppe", column(get("getrecipes?mealId=2,searchTag=suppe").getJSONArray("recipes"), "title"));

        JSONObject recipe = get("getrecipe?recipeId=8");
        for (String key : new String[] {"title", "meal_id", "recipe_id", "image", "duration", "difficulty", "kilocalories", "fat", "carbohydrates", "protein"})
            recipe.getJSONObject("recipe").getString(key);
        assertEquals("", get("getrecipe?recipeId=2").getJSONObject("recipe").getString("image"));
        assertEquals("Tomaten,Mozzarella,Basilikum,Olivenöl", column(recipe.getJSONArray("ingredients"), "name"));
        assertEquals("0.5", recipe.getJSONArray("ingredients").getJSONObject(1).getString("quantity"));
        assertEquals(1, recipe.getJSONArray("preparationSteps").length());
        assertTrue(recipe.getJSONArray("diets").length() > 0);

        assertEquals(4, get("getingredients?recipeId=8").getJSONArray("ingredients").length());
        assertTrue(get("getingredients?dietId=3").getJSONArray("ingredients").length()
                > get("getingredients?dietId=3,dayNo=1").getJSONArray("ingredients").length());
        JSONArray day = get("getshoppinglist?dietId=3,dayNo=1").getJSONArray("recipes");
        assertEquals(5, day.length());
        assertEquals("Haferflocken", day.getJSONObject(0).getJSONArray("ingredients").getJSONObject(0).getString("name"));
        assertEquals(10, get("getshoppinglist?dietId=3").getJSONArray("recipes").length());
    }

    @Test
    public void userTextIsBoundAndUnknownQueriesOrIdsGiveEmptyArrays() throws Exception {
        assertEquals(0, get("getrecipes?searchTag=x' OR '1'='1").getJSONArray("recipes").length());
        assertEquals(0, get("getrecipes?searchTag=\"; DROP TABLE recipes; --").getJSONArray("recipes").length());
        assertEquals("Vollkornbrot mit Kräuterquark", column(get("getrecipes?searchTag=brot mit").getJSONArray("recipes"), "title"));
        assertEquals(13, get("getrecipes").getJSONArray("recipes").length());
        assertEquals(0, get("getdiets?diettypeId=99").getJSONArray("diets").length());
        assertEquals(0, get("getmeals?dietId=1,dayNo=8").getJSONArray("meals").length());
        assertEquals(0, get("getfoo?bar=1").getJSONArray("foo").length());
        assertEquals(0, get("getrecipe?recipeId=999").getJSONObject("recipe").length());
    }
}
