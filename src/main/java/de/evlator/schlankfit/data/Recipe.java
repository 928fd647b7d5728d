package de.evlator.schlankfit.data;

import de.evlator.schlankfit.model.ShoppingListManager;
import de.evlator.schlankfit.sqlite.SQLiteHelper;
import de.evlator.schlankfit.util.JSONUtils;
import de.evlator.schlankfit.util.Log;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A recipe row, with its ingredients where the JSON carries them (shopping list, favourites,
 * custom diet days).
 */
public class Recipe extends AlphabetSupportEntity<Recipe> {

	public Entity<?>[] ingredients = Entity.EMPTY;
	public int personCount;

	private String title;
	private String mealId;
	private String duration;
	private int dietTypeId;
	private boolean vegetarian;
	private int shoppingId;
	private boolean isCustomRecipe;

	public Recipe(final JSONObject json) {
		super(json);

		title = json.optString("title");
		mealId = json.optString("meal_id");
		duration = json.optString("duration");
		dietTypeId = JSONUtils.getInt(json, "diettype_id", 0);
		vegetarian = JSONUtils.getInt(json, "vegetarian", 0) != 0;
		personCount = json.optInt("personCount", 1);
		loadIngredients(json.optJSONArray("ingredients"), 0);
	}

	/** Replaces the ingredients; a personCount above 0 scales their quantities. */
	private void loadIngredients(final JSONArray array, final int persons) {
		final int size = array != null ? array.length() : 0;
		if (size > 0) {
			final Entity<?>[] list = new Ingredient[size];
			for (int i = 0; i < size; i++) {
				try {
					list[i] = persons > 0 ? new Ingredient(array.getJSONObject(i), persons)
							: new Ingredient(array.getJSONObject(i));
				} catch (JSONException e) {
					Log.w(this, "cannot create ingredient list from json");
					return;
				}
			}
			ingredients = list;
		}
	}

	public String getId() {
		return Integer.toString(id);
	}

	public String getTitle() {
		return title;
	}

	public String getMealId() {
		return mealId;
	}

	/** The preparation time in minutes. */
	public String getDuration() {
		return duration;
	}

	public int getDietTypeId() {
		return dietTypeId;
	}

	public boolean isVegetarian() {
		return vegetarian;
	}

	public int getShoppingId() {
		return shoppingId;
	}

	public void setShoppingId(int shoppingId) {
		this.shoppingId = shoppingId;
	}

	public void setIsCustomRecipe(boolean isCustomRecipe) {
		this.isCustomRecipe = isCustomRecipe;
	}

	public void addIngredient(final Ingredient ingredient) {
		if (ingredient != null) {
			ingredients = Arrays.copyOf(ingredients, ingredients.length + 1);
			ingredients[ingredients.length - 1] = ingredient;
		}
	}

	/** Removes the ingredient with this entity id; false when there is none. */
	public boolean removeIngredient(final int ingredientId) {
		final int idx = indexOfIngredient(ingredientId);
		if (idx < 0)
			return false;
		final Entity<?>[] list = Arrays.copyOf(ingredients, ingredients.length - 1);
		System.arraycopy(ingredients, idx + 1, list, idx, ingredients.length - idx - 1);
		ingredients = list;
		return true;
	}

	public Ingredient getIngredientById(final int ingredientId) {
		final int idx = indexOfIngredient(ingredientId);
		return idx < 0 ? null : (Ingredient) ingredients[idx];
	}

	/** Moves the ingredient with this id to the child position; false when nothing moved. */
	public boolean sortIngredients(final int ingredientId, final int toChildPos) {
		final int from = indexOfIngredient(ingredientId);
		if (from < 0 || toChildPos < 0 || toChildPos >= ingredients.length || from == toChildPos)
			return false;
		final Entity<?> moving = ingredients[from];
		if (from < toChildPos)
			System.arraycopy(ingredients, from + 1, ingredients, from, toChildPos - from);
		else
			System.arraycopy(ingredients, toChildPos, ingredients, toChildPos + 1, from - toChildPos);
		ingredients[toChildPos] = moving;
		return true;
	}

	private int indexOfIngredient(final int ingredientId) {
		for (int i = 0; i < ingredients.length; i++) {
			if (ingredients[i].id == ingredientId)
				return i;
		}
		return -1;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject obj = super.toJSONObject();
		if (obj != null) {
			try {
				obj.put("recipe_id", id);
				obj.put("title", title);
				obj.put("meal_id", mealId);
				obj.put("duration", duration);
				obj.put("diettype_id", dietTypeId);
				obj.put("vegetarian", vegetarian ? 1 : 0);
				obj.put("personCount", personCount);
				final JSONArray array = new JSONArray();
				for (Entity<?> ingredient : ingredients) {
					final JSONObject jso = ingredient.toJSONObject();
					if (jso != null)
						array.put(jso);
				}
				obj.put("ingredients", array);
			} catch (JSONException e) {
				Log.w(this, "cannot create jsonObject from Recipe");
				obj = null;
			}
		}
		return obj;
	}

	/** Loads the ingredients for personCount persons and takes a new shopping id. */
	@Override
	public void updateForShoppingList(int personCount) {
		super.updateForShoppingList(personCount);
		this.personCount = personCount;
		shoppingId = ShoppingListManager.getNextShoppingId();
		final String result = SQLiteHelper.GetInstance().getData("getingredients?recipeId=" + id);
		try {
			loadIngredients(new JSONObject(result).optJSONArray("ingredients"), personCount);
		} catch (JSONException e) {
			Log.w(this, "cannot read the ingredients of recipe " + id);
		}
	}

	/** Orders by title, German collation. */
	public static class RecipeCompareByTitle extends NameComparator {
	}
}
