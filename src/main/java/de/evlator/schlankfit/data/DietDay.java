/*
 * One day of a diet, holding its recipes. It mirrors Diet: parsed recipes get fresh shopping ids,
 * updateForShoppingList reloads them from SQLiteHelper for this diet id and day number, and
 * toJSONObject writes diet_id, day, image and recipes, the keys the single-argument JSON
 * constructor reads, which lets ActiveDiet rebuild its stored days.
 */
package de.evlator.schlankfit.data;

import de.evlator.schlankfit.model.ShoppingListManager;
import de.evlator.schlankfit.sqlite.SQLiteHelper;
import de.evlator.schlankfit.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DietDay extends Entity<DietDay> {

    public Entity<?>[] recipes = null;

    private String id;
    private String day;


    public DietDay(String id, String day) {
        super(new JSONObject());
        this.id = id;
        this.day = day;
    }

    public DietDay(String id, String day, String image) {
        super(new JSONObject());
        this.id = id;
        this.day = day;
        this.imageUrl = image;
    }

    /**
     * Takes the base fields from json but reads the day from diet_day_no and parses no recipes.
     */
    public DietDay(final String id, final JSONObject json) {
        super(json);
        this.id = id;
        this.day = json.optString("diet_day_no");
    }


    /**
     * The base fields come from an empty object, so the base id and name are not read from json;
     * only imageUrl is then filled, from the image key, defaulting to an empty string.
     */
    public DietDay(final JSONObject json) {
        super(new JSONObject());

        // This id is the class's own string field holding the diet id, which hides the base
        // integer id.
        id = json.optString("diet_id");
        day = json.optString("day");
        imageUrl = json.optString("image");

        //parse recipes
        loadRecipes(json);
    }

    /**
     * Same rules as in Diet: one bad entry nulls the whole array, and a missing array leaves the
     * current recipes untouched.
     */
    private void loadRecipes(final JSONObject json) {
        // load recipes
        final JSONArray array = json.optJSONArray("recipes");
        final int size = array != null ? array.length() : 0;
        if (size > 0) {
            recipes = new Recipe[size];
            for (int i = 0; i < size; i++) {
                try {
                    recipes[i] = new Recipe(array.getJSONObject(i));
                    ((Recipe) recipes[i]).setShoppingId(ShoppingListManager.getNextShoppingId());
                } catch (JSONException e) {
                    Log.w(this, "cannot create recipe list from json");
                    e.printStackTrace();
                    recipes = null;
                    break;
                }
            }
        }
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = super.toJSONObject();
        if (obj != null) {
            try {
                obj.put("diet_id", id);
                if (day != null)
                    obj.put("day", day);
            } catch (JSONException e) {
                Log.w(this, "cannot create jsonObject from dietDay");
                e.printStackTrace();
                obj = null;
            }

            if (recipes != null && recipes.length > 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < recipes.length; i++) {
                    JSONObject jso = recipes[i].toJSONObject();
                    if (jso != null)
                        array.put(jso);
                }
                if (array != null && array.length() > 0) {
                    try {
                        obj.put("recipes", array);
                    } catch (JSONException e) {
                        Log.w(this, "cannot add recipes array to dietday json object");
                        e.printStackTrace();
                    }
                }
            }
        }
        return obj;
    }

    public String getId() {
        return id;
    }

    public String getDay() {
        return day;
    }

    /**
     * The query joins dietId and dayNo with a comma; a non-empty JSON result replaces recipes,
     * otherwise they stay.
     */
    @Override
    public void updateForShoppingList(int personCount) {
        super.updateForShoppingList(personCount);
        String result = SQLiteHelper.GetInstance().getData("getshoppinglist?dietId=" + this.id + ",dayNo=" + this.day);

        if (result != null && result.length() > 0) {
            try {
                JSONObject obj = new JSONObject(result);
                if (obj != null) {
                    loadRecipes(obj);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Stores the caller's array itself, so later changes to it show here.
     */
    public void setRecipes(final Entity<?>[] recipes)
    {
        this.recipes = recipes;
    }

    public Entity<?>[] getRecipes()
    {
        return this.recipes;
    }

    public String toJSONString() {
        return this.toJSONObject().toString();
    }

}
