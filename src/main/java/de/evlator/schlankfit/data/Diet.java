/*
 * Holds a diet built from JSON together with its recipes, each given a new shopping id from
 * ShoppingListManager as it is parsed. updateForShoppingList reloads that recipe list from a local
 * SQLiteHelper query keyed by this diet's id, and toJSONObject writes the fields and recipes back
 * under the same keys the constructor reads.
 */
package de.evlator.schlankfit.data;

import de.evlator.schlankfit.model.ShoppingListManager;
import de.evlator.schlankfit.sqlite.SQLiteHelper;
import de.evlator.schlankfit.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Diet extends Entity<Diet> {

    /**
     * Stays null until the recipes array parses completely; a single failing entry sets it back to
     * null.
     */
    public Entity<?>[] recipes = null;

    private String id;
    private String title;
    /**
     * Kept as the raw string from JSON and never parsed to a number here.
     */
    private String days;


    public Diet(final JSONObject json) {
        super(json);

        id = json.optString("diet_id");
        title = json.optString("title");
        days = json.optString("days");

        loadDietDays(json);
    }

    /**
     * Despite its name, this fills recipes, giving each parsed recipe the next shopping id; when
     * the JSON has no recipes array, the current value stays.
     */
    private void loadDietDays(final JSONObject json) {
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

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDays() {
        return days;
    }

    @Override
    public JSONObject toJSONObject() {
        final JSONObject obj = super.toJSONObject();
        if (obj != null) {
            try {
                obj.put("diet_id", id);
                if (title != null)
                    obj.put("title", title);
                if (days != null)
                    obj.put("days", days);
            } catch (JSONException e) {
                Log.w(this, "cannot add variables to diet json Object");
                e.printStackTrace();
            }

            // Recipes whose serialization returns null are left out, and the key is omitted if
            // none remain.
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
                        Log.w(this, "cannot add recipes array to diet json object");
                        e.printStackTrace();
                    }
                }
            }

        }
        return obj;
    }

    public String toJSONString() {
        return this.toJSONObject().toString();
    }

    /**
     * personCount only reaches the base method; a non-empty JSON result replaces recipes through
     * loadDietDays, and an empty result leaves them as they are.
     */
    @Override
    public void updateForShoppingList(int personCount) {
        super.updateForShoppingList(personCount);
        String result = SQLiteHelper.GetInstance().getData("getshoppinglist?dietId=" + this.id);

        if (result != null && result.length() > 0) {
            try {
                JSONObject obj = new JSONObject(result);
                if (obj != null) {
                    loadDietDays(obj);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
}
