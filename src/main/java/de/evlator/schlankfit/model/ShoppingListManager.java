/*
 * Keeps the shopping list in memory as three static arrays of recipes, diets and diet days, and
 * persists them as one JSON object in a file named "shoppingList" in the app's files directory.
 * Constructing an instance loads that file. toggle adds or removes an entity. The removal and
 * custom-article methods edit the top-level arrays or the recipe arrays nested in diets and diet
 * days. Each of these mutators saves the whole list afterwards. The readers flatten every recipe
 * from the three arrays, and getShoppingListIngredients also merges ingredients by id and sums
 * numeric quantities. Shopping ids come from an in-memory counter, while custom ingredient ids
 * come from a decreasing counter that is saved with the list.
 */
package de.evlator.schlankfit.model;

import android.content.Context;
import android.util.SparseArray;

import de.evlator.schlankfit.data.Diet;
import de.evlator.schlankfit.data.DietDay;
import de.evlator.schlankfit.data.Entity;
import de.evlator.schlankfit.data.EntityDetailType;
import de.evlator.schlankfit.data.Ingredient;
import de.evlator.schlankfit.data.Recipe;
import de.evlator.schlankfit.sqlite.SQLiteHelper;
import de.evlator.schlankfit.util.FileManager;
import de.evlator.schlankfit.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingListManager
{

	/**
	 * Shopping id reserved for the own-articles recipe; it lies below the counter's start of 5, so
	 * getNextShoppingId, whose first value is 6, does not hand it out.
	 */
	public static int SHOPPING_ID_CUSTOM_RECIPE = 1;

	/**
	 * getNextShoppingId pre-increments this, so ids start at 6; it is not written by save, so
	 * every process starts again from 5 and load reassigns ids.
	 */
	private static int lastShoppingId = 5;

	/**
	 * Decremented before use, so the first custom ingredient id is -6; save stores it and load
	 * restores it, falling back to -5 when the key is missing.
	 */
	private static int customIngredientId = -5;

	/**
	 * Top-level list entries. add and removeAt return new arrays instead of editing these in
	 * place, and an emptied list becomes the shared Entity.EMPTY.
	 */
	private static Entity<?>[] diets;
	private static Entity<?>[] dietDays;
	private static Entity<?>[] recipes;

	/**
	 * Start empty so readers and toggle work even when no file has been loaded yet.
	 */
	static
	{
		diets = Entity.EMPTY;
		dietDays = Entity.EMPTY;
		recipes = Entity.EMPTY;
	}

	/**
	 * Each construction reloads the static state from disk, replacing what every other user of the
	 * class sees.
	 */
	public ShoppingListManager(Context ctx)
	{
		load(ctx);
	}

	/**
	 * When the file is absent nothing is reset, so the in-memory list from earlier calls survives.
	 * Otherwise each of the three keys fully replaces its array, with a missing or empty array
	 * giving Entity.EMPTY.
	 */
	private static void load(Context context)
	{
		File file = new File(context.getFilesDir(), "shoppingList");
		String _data;
		if (file.exists())
			try
			{
				_data = FileManager.getContent(file).toString();
				JSONObject json = new JSONObject(_data);
				JSONArray array;
				int length;

				customIngredientId = json.optInt("customIngredientId", -5);

				array = json.optJSONArray("diets");
				// optJSONArray yields null for a missing key, which is treated here like an empty
				// array.
				length = array != null ? array.length() : 0;
				if (length > 0)
				{
					diets = new Entity<?>[length];
					for (int index = 0; index < length; index++)
						diets[index] = new Diet(array.getJSONObject(index));
				}
				else
				{
					diets = Entity.EMPTY;
				}

				array = json.optJSONArray("recipes");
				length = array != null ? array.length() : 0;
				if (length > 0)
				{
					recipes = new Entity<?>[length];
					for (int index = 0; index < length; index++)
					{
						// Every load hands out new shopping ids from a counter that is never
						// reset, except for the own-articles recipe (recipe_id -1), which keeps
						// SHOPPING_ID_CUSTOM_RECIPE.
						recipes[index] = new Recipe(array.getJSONObject(index));
						((Recipe) recipes[index]).setShoppingId(recipes[index].id == -1 ? SHOPPING_ID_CUSTOM_RECIPE : getNextShoppingId());
					}
				}
				else
				{
					recipes = Entity.EMPTY;
				}

				array = json.optJSONArray("dietDays");
				length = array != null ? array.length() : 0;
				if (length > 0)
				{
					dietDays = new Entity<?>[length];
					for (int index = 0; index < length; index++)
						dietDays[index] = new DietDay(array.getJSONObject(index));
				}
				else
				{
					dietDays = Entity.EMPTY;
				}
			}
			catch (Throwable e)
			{
				// Any failure, including one thrown by an entity constructor halfway through,
				// discards all three arrays rather than keeping a partly read list;
				// customIngredientId keeps whatever was already read.
				Log.e(ShoppingListManager.class, e);
				recipes  = Entity.EMPTY;
				diets = Entity.EMPTY;
				dietDays = Entity.EMPTY;
				// Dropping the unreadable file means the next load finds nothing and the next save
				// writes a fresh one.
				FileManager.deleteRecursive(file);
			}
	}

	/**
	 * Returns null instead of an empty array so save omits the key, which load then reads back as
	 * empty. Entities whose toJSONObject gives null are skipped, so the result can be shorter than
	 * the input.
	 */
	private static JSONArray toJSONArray(Entity<?>[] entities)
	{
		final int length = entities.length;
		JSONArray  array;
		if (length > 0)
		{
			array = new JSONArray();
			for (int i = 0; i < length; i++)
			{
				final JSONObject object = entities[i].toJSONObject();
				if (object != null)
					array.put(object);
			}
		}
		else
		{
			array = null;
		}
		return array;
	}

	public static void saveChanges(Context ctx)
	{
		save(ctx);
	}

	/**
	 * Runs under the class lock, like the other synchronized blocks here. It writes the three
	 * arrays and customIngredientId but not lastShoppingId. Only JSONException is caught and
	 * logged.
	 */
	private static synchronized void save(Context context)
	{
		Log.d(ShoppingListManager.class, "start saving shoppingList");
		try
		{
			final JSONObject json = new JSONObject();
			JSONArray array;

			array = toJSONArray(recipes);
			if (array != null)
				json.put("recipes", array);

			array = toJSONArray(diets);
			if (array != null)
				json.put("diets", array);

			array = toJSONArray(dietDays);
			if (array != null)
				json.put("dietDays", array);

			json.put("customIngredientId", customIngredientId);

			FileManager.putContent(new File(context.getFilesDir(), "shoppingList"), json.toString());

		}
		catch (JSONException e)
		{
			Log.e(ShoppingListManager.class, e);
		}
		Log.d(ShoppingListManager.class, "finish saving shoppingList");
	}

	public static boolean toggle(Context context, Entity<?> entity, boolean inverted, int personCount)
	{
		return toggle(context, EntityDetailType.byEntity(entity), entity, inverted, personCount);
	}

	/**
	 * The entity is prepared with updateForShoppingList only when it is not yet listed, so person
	 * count scaling happens on the way in, and a listed entity is simply removed. The presence
	 * check derives its type from the entity itself, not from detailType.
	 */
	public static boolean toggle(Context context, EntityDetailType detailType, Entity<?> entity, boolean inverted, int personCount)
	{
		final Entity<?>[] prevInstance;
		final Entity<?>[] newInstance;
		boolean result = false;

		if (!exists(entity))
			entity.updateForShoppingList(personCount);

		// A type other than RECIPE, DIET or DIETDAY returns false without touching any array or
		// saving.
		switch (detailType)
		{
			case RECIPE :
				prevInstance = recipes;
				newInstance = recipes = toggle(prevInstance, entity);
				break;

			case DIET :
				prevInstance = diets;
				newInstance = diets = toggle(prevInstance, entity);
				break;

			case DIETDAY :
				prevInstance = dietDays;
				newInstance = dietDays = toggle(prevInstance, entity);
				break;
			default :
				return result;
		}
		// Every successful toggle is saved at once. Example: recipes has length 2 and the entity
		// is absent; add gives length 3, and 2 < 3 makes the result true.
		save(context);

		// true when the entity has been added to the list
		result = prevInstance.length < newInstance.length;

		return result;
	}

	private static boolean exists(Entity<?> entity)
	{
		return exists(EntityDetailType.byEntity(entity), entity);
	}

	/**
	 * Diet days are matched on diet id and day number together, since one diet can be listed for
	 * several days; all other types match on entity id.
	 */
	public static boolean exists(EntityDetailType detailType, Entity<?> entity)
	{
		boolean result = false;
		switch(detailType) {
			case DIETDAY:
				result = indexOf(dietDays, entity) != -1;
				break;
			default:
				result = exists(detailType,entity.id);
				break;
		}
		return result;
	}
	/**
	 * Any type except RECIPE and DIET, including DIETDAY, yields false here, so diet days must go
	 * through the entity overload.
	 */
	public static boolean exists(EntityDetailType detailType, int entityId)
	{
		boolean result = false;
		switch (detailType)
		{
			case RECIPE :
				result = indexOf(recipes, entityId) != -1;
				break;

			case DIET :
				result = indexOf(diets, entityId) != -1;
				break;

		}
		return result;
	}

	/**
	 * Uses the same matching rule as exists. The passed array is never changed; the caller must
	 * store the returned copy.
	 */
	private static Entity<?>[] toggle(Entity<?>[] entities, Entity<?> entity)
	{
		int index ;
		if(entity instanceof DietDay) {
			index = indexOf(entities, entity);
		} else {
			index = indexOf(entities, entity.id);
		}
		return index == -1 ? add(entities, entity) : removeAt(entities, index);
	}

	public static boolean has(Entity<?> entity)
	{
		return has(EntityDetailType.byEntity(entity), entity);
	}

	/**
	 * Same matching rules as exists, checked against the same three arrays.
	 */
	public static boolean has(EntityDetailType detailType, Entity<?> entity)
	{
		boolean result = false;
		switch(detailType) {
			case DIETDAY:
				result = indexOf(dietDays, entity) != -1;
				break;
			default:
				result = has(detailType,entity.id);
				break;
		}
		return result;
	}
	public static boolean has(EntityDetailType detailType, int entityId)
	{
		boolean result = false;
		switch (detailType)
		{
			case RECIPE :
				result = indexOf(recipes, entityId) != -1;
				break;

			case DIET :
				result = indexOf(diets, entityId) != -1;
				break;

		}
		return result;
	}

	/**
	 * Casts both sides to DietDay, so it only suits the dietDays array. It stops at the first null
	 * slot and returns the first position where id and day are both equal.
	 */
	private static int indexOf(Entity<?>[] entities, Entity<?> entity)
	{
		for (int i = 0; i < entities.length; i++)
		{
			if (entities[i] == null)
				break;
			if (((DietDay)entities[i]).getId().equals(((DietDay)entity).getId())
					&& ((DietDay)entities[i]).getDay().equals(((DietDay)entity).getDay()))
				return i;
		}
		return -1;
	}

	/**
	 * Linear scan returning the first slot whose id matches, or -1; a null slot ends the search.
	 */
	private static int indexOf(Entity<?>[] entities, int entityId)
	{
		for (int i = 0; i < entities.length; i++)
		{
			if (entities[i] == null)
				break;
			if (entities[i].id == entityId)
				return i;
		}
		return -1;
	}

	/**
	 * Example: [a, b] plus c gives a new array [a, b, c]; the input keeps length 2.
	 */
	private static Entity<?>[] add(Entity<?>[] entities, Entity<?> entity)
	{
		final Entity<?>[] cpy = new Entity<?>[entities.length + 1];
		if (entities.length > 0)
			System.arraycopy(entities, 0, cpy, 0, entities.length);
		cpy[entities.length] = entity;
		return cpy;
	}

	/**
	 * An index outside the array returns the same array unchanged, and removing the only element
	 * returns the shared Entity.EMPTY.
	 */
	private static Entity<?>[] removeAt(Entity<?>[] entities, int index)
	{
		final Entity<?>[] cpy;
		if (index >= 0 && index < entities.length)
		{
			if (entities.length == 1)
				cpy = Entity.EMPTY;
			else
			{
				cpy = new Entity<?>[entities.length - 1];
				if (index > 0)
					System.arraycopy(entities, 0, cpy, 0, index);
				// Example: removing index 1 from [a, b, c] copies a, then copies c into slot 1,
				// giving [a, c]. Removing index 2 skips this copy because 2 is not below the new
				// length 2, giving [a, b].
				if (index < cpy.length)
					System.arraycopy(entities, index + 1, cpy, index, cpy.length - index);
			}
		}
		else
		{
			cpy = entities;
		}
		return cpy;
	}

	/**
	 * Builds a query string for SQLiteHelper.getData from the entity's ids; any other type returns
	 * an empty string.
	 */
	private static String getIngredientsByEntity(Entity<?> entity, EntityDetailType detailType)
	{
		String _data = "";
		switch (detailType)
		{
			case RECIPE :
				_data = SQLiteHelper.GetInstance().getData("getingredients?recipeId=" + entity.id);
				break;

			case DIET :
				_data = SQLiteHelper.GetInstance().getData("getingredients?dietId=" + entity.id);
				break;
			case DIETDAY :
				// The diet day query joins the diet id and the day number with a comma inside one
				// query string.
				_data = SQLiteHelper.GetInstance().getData("getingredients?dietId=" +
						((DietDay)entity).getId() + ",dayNo=" + ((DietDay)entity).getDay());

		}
		return _data;
	}

	/**
	 * Adds the top-level recipes, then the recipes nested in every listed diet and diet day, to a
	 * new list sorted by title. The stored Recipe objects themselves are returned, and the result
	 * is empty, not null, when nothing is listed.
	 */
	public static List<Recipe> collectShoppingListDataV2(){
		synchronized (ShoppingListManager.class) {
			List<Recipe> shoppingData = new ArrayList<Recipe>();
			if(recipes != null && recipes.length > 0 ){
				int c = recipes.length;
				for(int idx = 0; idx < c; idx++) {
					shoppingData.add((Recipe)recipes[idx]);
				}
			}
			if(diets != null && diets.length > 0) {
				int c = diets.length;
				for(int idx = 0; idx < c; idx++) {
					Diet diet = (Diet)diets[idx];
					if(diet.recipes != null && diet.recipes.length > 0) {
						int recipeLength = diet.recipes.length;
						Entity<?>[] tmpRecipes = diet.recipes;
						for(int recIdx = 0; recIdx < recipeLength; recIdx++) {
							shoppingData.add((Recipe)tmpRecipes[recIdx]);
						}
					}
				}
			}
			if(dietDays != null && dietDays.length >0) {
				int dietDaysLength = dietDays.length;
				for(int idx = 0; idx < dietDaysLength; idx++) {
					DietDay dietDay = (DietDay)dietDays[idx];
					if(dietDay.recipes != null && dietDay.recipes.length > 0) {
						int recipeLength = dietDay.recipes.length;
						Entity<?>[] tmpRecipes = dietDay.recipes;
						for(int recIdx = 0; recIdx < recipeLength; recIdx++) {
							shoppingData.add((Recipe)tmpRecipes[recIdx]);
						}
					}
				}
			}
			Collections.sort(shoppingData, new Recipe.RecipeCompareByTitle());
			return shoppingData;
		}
	}

	
	/**
	 * SparseArray keeps its keys in ascending order, so negative custom-article ids come before
	 * database ingredients. A null merge result gives an empty list.
	 */
	public static List<Ingredient> getIngredientsAsList() {
		List<Ingredient> ingr = new ArrayList<Ingredient>();
		SparseArray<Entity<?>> tmp = getShoppingListIngredients();
		if( tmp != null ) {
			int c = tmp.size();
			for(int idx = 0; idx < c; idx++) {
				ingr.add((Ingredient)tmp.valueAt(idx));
			}
		}
		return ingr;
	}
	
	/**
	 * Returns null, not an empty array, when no listed recipe has ingredients, so callers must
	 * check for it. Ingredients from all three sources are merged into one map keyed by ingredient
	 * id.
	 */
	public static SparseArray<Entity<?>> getShoppingListIngredients() {
		synchronized (ShoppingListManager.class) {
			SparseArray<Entity<?>> ingr = null;
			if(recipes != null && recipes.length > 0 ){
				int c = recipes.length;
				for(int idx = 0; idx < c; idx++) {
					Recipe rec = (Recipe)recipes[idx];
					if(rec.ingredients != null && rec.ingredients.length > 0) {
						ingr = addIngredients(ingr, rec.ingredients);
					}
				}
			}
			if(diets != null && diets.length > 0) {
				int c = diets.length;
				for(int idx = 0; idx < c; idx++) {
					Diet diet = (Diet)diets[idx];
					if(diet.recipes != null && diet.recipes.length > 0) {
						int recipeLength = diet.recipes.length;
						Entity<?>[] tmpRecipes = diet.recipes;
						for(int recIdx = 0; recIdx < recipeLength; recIdx++) {
							Recipe rec = (Recipe)tmpRecipes[recIdx];
							if(rec.ingredients != null && rec.ingredients.length > 0) {
								ingr = addIngredients(ingr, rec.ingredients);
							}
						}
					}
				}
			}
			if(dietDays != null && dietDays.length >0) {
				int dietDaysLength = dietDays.length;
				for(int idx = 0; idx < dietDaysLength; idx++) {
					DietDay dietDay = (DietDay)dietDays[idx];
					if(dietDay.recipes != null && dietDay.recipes.length > 0) {
						int recipeLength = dietDay.recipes.length;
						Entity<?>[] tmpRecipes = dietDay.recipes;
						for(int recIdx = 0; recIdx < recipeLength; recIdx++) {
							Recipe rec = (Recipe)tmpRecipes[recIdx];
							if(rec.ingredients != null && rec.ingredients.length > 0) {
								ingr = addIngredients(ingr, rec.ingredients);
							}
						}
					}
				}
			}
			return ingr;
		}
	}
	
	/**
	 * The map is created only when the first non-empty ingredient array arrives, which is why the
	 * caller can receive null.
	 */
	private static SparseArray<Entity<?>> addIngredients(SparseArray<Entity<?>> array, Entity<?>[] ingredients) {
		if(ingredients != null && ingredients.length != 0 ) {
			if( array == null )  array = new SparseArray<Entity<?>>();
			for(int idx = 0; idx < ingredients.length; idx++) {
				// Entries with id -1 are left out of the merged list. Custom articles get ids from
				// -6 downwards, so they are kept.
				if(ingredients[idx].id == -1) {
					continue;
				}
				// The first occurrence stores a new Ingredient built from the recipe's entry, and
				// later occurrences change that stored object. Units are not compared, so equal
				// ids are summed whatever their unit.
				if(array.indexOfKey(ingredients[idx].id) < 0) {
					Ingredient nIng = new Ingredient((Ingredient)ingredients[idx]);
					array.put(ingredients[idx].id, nIng);
				} else {
					// same ingredient already listed: sum up the quantities
					Ingredient newI = ((Ingredient)ingredients[idx]);
					// A repeat without a quantity adds nothing and leaves the stored amount as it
					// is.
					if(newI.quantity == null || newI.quantity.isEmpty()) {
						continue;
					}
					Ingredient oldI = ((Ingredient)array.get(ingredients[idx].id));
					try {
						// Example: a stored "200" and a new "150" give 350.0, written back as
						// "350.0". If either string is not a number, the exception skips this
						// entry and the stored quantity stays unchanged.
						float quant = Float.parseFloat(newI.quantity);
						if(oldI.quantity != null && !oldI.quantity.isEmpty() ) {
							quant += Float.parseFloat(oldI.quantity);
						}
						oldI.quantity = Float.toString(quant);
					} catch (NumberFormatException e) {
						Log.w(ShoppingListManager.class, "cannot parse quantity string to float");
						continue;
					}
					array.put(ingredients[idx].id, oldI);
				}
			}
		}
		return array;
	}
	
	/**
	 * Removes one ingredient id from every listed recipe, including those inside diets and diet
	 * days. It then prunes recipes left without ingredients and saves only if some removal
	 * happened.
	 */
	public static void removeAllEntitiesWithId(Context ctx, int ingredientId) {
		Log.d(ShoppingListManager.class, "start removeAllEntitiesWithId with id: " + ingredientId );
		synchronized (ShoppingListManager.class) {
			boolean recipesChanged = false, shakeItChanged = false, changed = false;
			if(recipes != null && recipes.length > 0 ){
				int c = recipes.length;
				for(int idx = 0; idx < c; idx++) {
					Recipe rec = (Recipe)recipes[idx];
					// The flag is sticky: once any recipe has lost the ingredient it stays true,
					// so after the loop it is the OR over all recipes. The same holds for changed.
					if(rec.removeIngredient(ingredientId) || recipesChanged) {
						recipesChanged = true;
					} else {
						recipesChanged = false;
					}
					if(recipesChanged || changed) {
						changed = true;
					}
				}
			}
			// Once anything changed, every top-level recipe without ingredients is dropped,
			// including one that was already empty before this call.
			if( recipesChanged ) {
				int c = recipes.length;
				// Starts at the total and loses one for each recipe without ingredients, so it
				// ends as the number of recipes to keep. Example: 3 recipes with 1 emptied gives 2
				// slots.
				int emptyRecipes = c;
				for(int idx = 0; idx < c; idx++) {
					Recipe rec = (Recipe)recipes[idx];
					if(rec.ingredients == null || rec.ingredients.length == 0) {
						emptyRecipes--;
					}
				}
				if( emptyRecipes != c) {
					Entity<?>[] newRecipes;
					if(emptyRecipes == 0) {
						recipes = Entity.EMPTY;
					} else {
						newRecipes = new Entity<?>[emptyRecipes];
						int add = 0;
						for(int idx = 0; idx < c; idx++) {
							Recipe rec = (Recipe)recipes[idx];
							if(rec.ingredients != null && rec.ingredients.length > 0) {
								newRecipes[add] = rec;
								add++;
							}
						}
						if( add != emptyRecipes) {
							Log.w(ShoppingListManager.class, "different sizes in recipe array");
						}
						recipes = newRecipes;
					}
				}
				recipesChanged = false;
			}
			
			// Diets reuse the same sticky flag pattern; the flag was reset after the recipe phase,
			// so it reflects only diet recipes.
			if(diets != null && diets.length > 0) {
				int c = diets.length;
				for(int idx = 0; idx < c; idx++) {
					Diet diet = (Diet)diets[idx];
					if(diet.recipes != null && diet.recipes.length > 0) {
						int recipeLength = diet.recipes.length;
						Entity<?>[] tmpRecipes = diet.recipes;
						for(int recIdx = 0; recIdx < recipeLength; recIdx++) {
							Recipe rec = (Recipe)tmpRecipes[recIdx];
							if(rec.removeIngredient(ingredientId) || shakeItChanged) {
								shakeItChanged = true;
							} else {
								shakeItChanged = false;
							}
							if(shakeItChanged || changed) {
								changed = true;
							}
						}
					}
				}
			}
			if( shakeItChanged ) {
				int c = diets.length;
				for(int idx = 0; idx < c; idx++) {
					Diet diet = (Diet)diets[idx];
					if(diet.recipes != null && diet.recipes.length > 0) {
						int recipeLength = diet.recipes.length;
						int emptyRecipes = recipeLength;
						for(int recIdx = 0; recIdx < recipeLength; recIdx++) {
							Recipe rec = (Recipe)diet.recipes[recIdx];
							if(rec.ingredients == null || rec.ingredients.length == 0) {
								emptyRecipes--;
							}
						}
						if(emptyRecipes != recipeLength) {
							Entity<?>[] newRecipes;
							if(emptyRecipes == 0) {
								// A diet whose recipes all became empty keeps its place in diets,
								// with its recipe array set to null.
								diet.recipes = null;
							} else {
								newRecipes = new Entity<?>[emptyRecipes];
								int add = 0;
								for(int recIdx = 0; recIdx < recipeLength; recIdx++) {
									Recipe rec = (Recipe)diet.recipes[recIdx];
									if(rec.ingredients != null && rec.ingredients.length > 0) {
										newRecipes[add] = rec;
										add++;
									}
								}
								if(add != emptyRecipes) {
									Log.w(ShoppingListManager.class, "different sizes in diet array");
								}
								diet.recipes = newRecipes;
							}
						}
					}
				}
				shakeItChanged = false;
			}
			// The flag was cleared after pruning diets only if it had been set, so here it starts
			// false and then tracks only diet day recipes.
			if(dietDays != null && dietDays.length >0) {
				int dietDaysLength = dietDays.length;
				for(int idx = 0; idx < dietDaysLength; idx++) {
					DietDay dietDay = (DietDay)dietDays[idx];
					if(dietDay.recipes != null && dietDay.recipes.length > 0) {
						int recipeLength = dietDay.recipes.length;
						Entity<?>[] tmpRecipes = dietDay.recipes;
						for(int recIdx = 0; recIdx < recipeLength; recIdx++) {
							Recipe rec = (Recipe)tmpRecipes[recIdx];
							if( rec.removeIngredient(ingredientId) || shakeItChanged ) {
								shakeItChanged = true;
							}  else {
								shakeItChanged = false;
							}
							if(shakeItChanged || changed) {
								changed = true;
							}
						}
					}
				}
			}
			// Prunes diet day recipes the same way, setting recipes to null when none remain,
			// while the DietDay stays listed.
			if( shakeItChanged ) {
				int dietDaysLength = dietDays.length;
				for(int idx = 0; idx < dietDaysLength; idx++) {
					DietDay dietDay = (DietDay)dietDays[idx];
					if(dietDay.recipes != null && dietDay.recipes.length > 0) {
						int recipeLength = dietDay.recipes.length;
						int emptyRecipes = recipeLength;
						for(int recIdx = 0; recIdx < recipeLength; recIdx++) {
							Recipe rec = (Recipe)dietDay.recipes[recIdx];
							if(rec.ingredients == null || rec.ingredients.length == 0) {
								emptyRecipes--;
							}
						}
						if(emptyRecipes != recipeLength) {
							Entity<?>[] newRecipes;
							if(emptyRecipes == 0) {
								dietDay.recipes = null;
							} else {
								newRecipes = new Entity<?>[emptyRecipes];
								int add = 0;
								for(int recIdx = 0; recIdx < recipeLength; recIdx++) {
									Recipe rec = (Recipe)dietDay.recipes[recIdx];
									if(rec.ingredients != null && rec.ingredients.length > 0) {
										newRecipes[add] = rec;
										add++;
									}
								}
								if(add != emptyRecipes) {
									Log.w(ShoppingListManager.class, "different sizes in dietday array");
								}
								dietDay.recipes = newRecipes;
							}
						}
					}
				}
			}
			// Nothing is written when no recipe contained the ingredient.
			if(changed) {
				save(ctx);
			}
		}
		Log.d(ShoppingListManager.class, "finish removeAllEntitiesWithId with id: " + ingredientId );
	}
	
	public static synchronized int getNextShoppingId() {
		return ++lastShoppingId;
	}
	
	/**
	 * Example: with the counter at -5 this returns -6 and leaves -6 stored for the next save.
	 */
	public static synchronized int getNextCustomIngredientId() {
		return --customIngredientId;
	}

	/**
	 * Searches the top-level recipes, then recipes inside diets, then recipes inside diet days,
	 * and removes only the first recipe whose shopping id matches. A diet or diet day left without
	 * recipes is removed as well.
	 */
	public static boolean removeEntityByShoppingId(Context ctx, int shoppingId){
		synchronized (ShoppingListManager.class) {
			boolean changed = false;
			// The id -1 is never searched, so it always falls through to the warning and returns
			// false.
			if( shoppingId != -1 ) {
				if(recipes != null && recipes.length > 0) {
					int c = recipes.length;
					for(int idx = 0; idx < c; idx++) {
						if(((Recipe)recipes[idx]).getShoppingId() == shoppingId ) {
							recipes = removeAt(recipes, idx);
							changed = true;
							break;
						}
					}
				}
				
				if(!changed) {
					if(diets != null && diets.length > 0) {
						int c = diets.length;
						for(int idx = 0; idx < c; idx++) {
							Diet diet = (Diet)diets[idx];
							if(diet.recipes != null && diet.recipes.length > 0) {
								int recLength = diet.recipes.length;
								for(int recIdx =0; recIdx <recLength; recIdx++) {
									if(((Recipe)diet.recipes[recIdx]).getShoppingId() == shoppingId) {
										diet.recipes = removeAt(diet.recipes, recIdx);
										changed = true;
										break;
									}
								}
							}
							// removeAt shrinks diets, so the loop must end right after; its bound
							// c and the index would be stale otherwise.
							if(changed && (diet.recipes == null || diet.recipes.length == 0)) {
								diets = removeAt(diets,idx);
							}
							if(changed) {
								break;
							}
						}
					}
					if(!changed) {
						if(dietDays != null && dietDays.length >0) {
							int dietDaysLength = dietDays.length;
							for(int idx = 0; idx < dietDaysLength; idx++) {
								DietDay dietDay = (DietDay)dietDays[idx];
								if(dietDay.recipes != null && dietDay.recipes.length > 0) {
									int recLength = dietDay.recipes.length;
									for(int recIdx =0; recIdx <recLength; recIdx++) {
										if(((Recipe)dietDay.recipes[recIdx]).getShoppingId() == shoppingId) {
											dietDay.recipes = removeAt(dietDay.recipes, recIdx);
											changed = true;
											break;
										}
									}
								}
								if(changed && (dietDay.recipes == null || dietDay.recipes.length == 0)) {
									dietDays = removeAt(dietDays,idx);
								}
								if(changed) {
									break;
								}
							}
						}
					}
				}
				// Saved and reported only when something was removed; otherwise the warning below
				// is logged.
				if(changed) {
					save(ctx);
					return true;
				}
			}
			Log.w(ShoppingListManager.class, "No Entity with shoppingID " + shoppingId + " found!");
			return false;
		}
	}
	
	/**
	 * Finds the recipe holding the reserved custom shopping id, or appends a new one titled
	 * "sonstige" with recipe_id -1. It then adds a placeholder article with quantity "1" and unit
	 * "-", saves, and returns that article.
	 */
	public static Ingredient onAddCustomArticle(Context ctx) {
		int customId = -1;
		Recipe custom = null;
		if(recipes != null && recipes.length > 0 ){
			for(int i = 0; i < recipes.length; i++) {
				if(((Recipe)recipes[i]).getShoppingId() == SHOPPING_ID_CUSTOM_RECIPE ) {
					customId = i;
					break;
				}
			}
		}
		// The lookup matches on shopping id, so the recipe created below must get
		// SHOPPING_ID_CUSTOM_RECIPE or the next call would create a second one.
		if(customId == -1) {
			JSONObject json = null;
			try {
				json = new JSONObject();
				json.put("title", "sonstige");
				json.put("recipe_id", -1);
			} catch (JSONException e) {
				Log.w(ShoppingListManager.class, "cannot create custom recipe!");
				e.printStackTrace();
			}
			if(json != null) {
				custom = new Recipe(json);
				custom.setShoppingId(SHOPPING_ID_CUSTOM_RECIPE);
				custom.setIsCustomRecipe(true);
				if( recipes == null) {
					recipes = Entity.EMPTY;
				}
				Recipe[] cpy = new Recipe[recipes.length + 1];
				if (recipes.length > 0)
				{
					System.arraycopy(recipes, 0, cpy, 0, recipes.length);
				}
				cpy[recipes.length] = custom;
				recipes = cpy;
			}
		} else {
			custom = (Recipe)recipes[customId];
		}
		Ingredient ingr = null;
		if(custom != null) {
			try {
				JSONObject json = new JSONObject();
				// Each new article takes the next custom id, for example -6 after a fresh start,
				// which keeps it apart from the -1 that addIngredients skips.
				json.put("ingredient_id", getNextCustomIngredientId());
				json.put("name", "neuer Artikel");
				json.put("quantity", "1");
				json.put("unit", "-");
				ingr = new Ingredient(json);
			} catch (JSONException e) {
				Log.w(ShoppingListManager.class, "cannot create ingredient for custom recipe");
				e.printStackTrace();
			}
			custom.addIngredient(ingr);
		}
		// The list is saved even when building the article failed, in which case null is returned.
		save(ctx);
		return ingr;
	}

	/**
	 * Works like onAddCustomArticle but fills the article from the caller's name, quantity and
	 * unit. The quantity is only summed with others later if it parses as a float.
	 */
	public static Ingredient onSaveCustomArticle(Context ctx, String articleName, String quantity, String unit) {
		int customId = -1;
		Recipe custom = null;
		if(recipes != null && recipes.length > 0 ){
			for(int i = 0; i < recipes.length; i++) {
				if(((Recipe)recipes[i]).getShoppingId() == SHOPPING_ID_CUSTOM_RECIPE ) {
					customId = i;
					break;
				}
			}
		}
		if(customId == -1) {
			JSONObject json = null;
			try {
				json = new JSONObject();
				json.put("title", "sonstige");
				json.put("recipe_id", -1);
			} catch (JSONException e) {
				Log.w(ShoppingListManager.class, "cannot create custom recipe!");
				e.printStackTrace();
			}
			if(json != null) {
				custom = new Recipe(json);
				custom.setShoppingId(SHOPPING_ID_CUSTOM_RECIPE);
				custom.setIsCustomRecipe(true);
				if( recipes == null) {
					recipes = Entity.EMPTY;
				}
				Recipe[] cpy = new Recipe[recipes.length + 1];
				if (recipes.length > 0)
				{
					System.arraycopy(recipes, 0, cpy, 0, recipes.length);
				}
				cpy[recipes.length] = custom;
				recipes = cpy;
			}
		} else {
			custom = (Recipe)recipes[customId];
		}
		Ingredient ingr = null;
		if(custom != null) {
			try {
				JSONObject json = new JSONObject();
				// The counter is shared with onAddCustomArticle, so articles from both methods
				// never get the same id within one saved list.
				json.put("ingredient_id", getNextCustomIngredientId());
				json.put("name", articleName);
				json.put("quantity", quantity);
				json.put("unit", unit);
				ingr = new Ingredient(json);
			} catch (JSONException e) {
				Log.w(ShoppingListManager.class, "cannot create ingredient for custom recipe");
				e.printStackTrace();
			}
			custom.addIngredient(ingr);
		}
		save(ctx);
		return ingr;
	}
}
