/*
 * Keeps the favorite diets and recipes in two shared static arrays. Building an instance loads
 * them from a JSON file named "favorites" in the app's files directory. toggle adds an entity when
 * no entry has its id and removes it otherwise, then rewrites the whole file. has looks an id up
 * in the matching array. A failed load logs the error, empties both lists and deletes the file.
 */
package de.evlator.schlankfit.model;

import android.content.Context;

import de.evlator.schlankfit.data.Diet;
import de.evlator.schlankfit.data.Entity;
import de.evlator.schlankfit.data.EntityDetailType;
import de.evlator.schlankfit.data.Header;
import de.evlator.schlankfit.data.Recipe;
import de.evlator.schlankfit.util.FileManager;
import de.evlator.schlankfit.util.Log;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteManager {

	/**
	 * toggle swaps in a new array rather than editing the current one, so an array returned
	 * earlier by getDiets or getRecipes keeps its old contents.
	 */
	private static Entity<?>[] diets = Entity.EMPTY;
	private static Entity<?>[] recipes = Entity.EMPTY;

	/**
	 * All state is static, so every new instance reloads from disk and overwrites the in-memory
	 * lists.
	 */
	public FavoriteManager(final Context context) {
		load(context);
	}

	public static Entity<?>[] getDiets() {
		return diets;
	}

	public static Entity<?>[] getRecipes() {
		return recipes;
	}

	// Loading and saving Favorites

	private static void load(final Context context) {
		final File aFavoritesFile = new File(context.getFilesDir(), "favorites");
		// With no file the lists keep their current values, which are EMPTY on first use.
		if (aFavoritesFile.exists()) {
			try {
				final String aFavoritesString = FileManager.getContent(aFavoritesFile).toString();
				final JSONObject aFavoritesJson = new JSONObject(aFavoritesString);

				@SuppressWarnings({ "unused" })
				final Header aHeader = new Header(aFavoritesJson);

				{
					final JSONArray aDietsJson = aFavoritesJson.optJSONArray("diets");
					// A missing or non-array "diets" key makes optJSONArray return null, which
					// counts as length 0 and gives EMPTY.
					final int aLength = aDietsJson != null ? aDietsJson.length() : 0;
					if (aLength > 0) {
						diets = new Entity[aLength];
						for (int i=0; i<aLength; i++) {
							diets[i] = new Diet(aDietsJson.getJSONObject(i));
						}
					} else {
						diets = Entity.EMPTY;
					}
				}

				{
					final JSONArray aRecipesJson = aFavoritesJson.optJSONArray("recipes");
					final int aLength = aRecipesJson != null ? aRecipesJson.length() : 0;
					if (aLength > 0) {
						recipes = new Entity[aLength];
						for (int i=0; i<aLength; i++) {
							recipes[i] = new Recipe(aRecipesJson.getJSONObject(i));
						}
					} else {
						recipes = Entity.EMPTY;
					}
				}
			} catch (final Throwable e) {
				Log.e(FavoriteManager.class, e);
				recipes = diets = Entity.EMPTY;
				FileManager.deleteRecursive(aFavoritesFile);
			}
		}
	}

	/**
	 * Returns null rather than an empty array for no entities, so save leaves that key out;
	 * entries whose toJSONObject returns null are dropped.
	 */
	private static JSONArray toJSONArray(final Entity<?>[] pEntities) {
		JSONArray aJson = null;

		if (pEntities.length > 0) {
			aJson = new JSONArray();
			for (int i=0; i<pEntities.length; i++) {
				final JSONObject aEntityJson = pEntities[i].toJSONObject();
				if (aEntityJson != null) {
					aJson.put(aEntityJson);
				}
			}
		}

		return aJson;
	}

	private static void save(final Context context) {
		try {
			final JSONObject aFavoritesJson = new JSONObject();
			// lastUpdate is the current time in whole seconds since the epoch, cast to int; the
			// "recipes" and "diets" keys written below are the ones load reads back.
			aFavoritesJson.put("header",
					new JSONObject().put("lastUpdate", (int)(System.currentTimeMillis() / 1000)));

			JSONArray aTempJson = toJSONArray(recipes);
			if (aTempJson != null) {
				aFavoritesJson.put("recipes", aTempJson);
			}

			aTempJson = toJSONArray(diets);
			if (aTempJson != null) {
				aFavoritesJson.put("diets", aTempJson);
			}

			FileManager.putContent(new File(context.getFilesDir(), "favorites"), aFavoritesJson.toString());
		} catch (final JSONException e) {
			Log.e(FavoriteManager.class, e);
		}
	}

	// toggling and accessing Favorites

	public static boolean toggle(final Context pContext, final Entity<?> pEntity, final boolean pNotify) {
		return toggle(pContext, EntityDetailType.byEntity(pEntity), pEntity, pNotify);
	}

	/**
	 * Returns true only when the entity was added, because the new array is then longer than the
	 * old one; removal gives false. Types other than DIET and RECIPE change nothing and skip the
	 * save. Example: two diet favorites, toggling an unknown id gives length 3 > 2, so true.
	 */
	public static boolean toggle(final Context pContext, final EntityDetailType pEntityType, final Entity<?> pEntity, final boolean pNotify) {
		final Entity<?>[] aFavs;
		switch (pEntityType) {
		case DIET:
			aFavs = diets;
			diets = toggle(diets, pEntity);
			break;
		case RECIPE:
			aFavs = recipes;
			recipes = toggle(recipes, pEntity);
			break;
		default:
			return false;
		}
		save(pContext);
		return aFavs.length < (pEntityType == EntityDetailType.DIET ? diets.length : recipes.length);
	}

	private static Entity<?>[] toggle(final Entity<?>[] pFavs, final Entity<?> pItem) {
		// Matching is by id only, so a different instance with the same id removes the stored one.
		final int idx = indexOf(pFavs, pItem.id);
		if (idx == -1) {
			return add(pFavs, pItem);
		}
		return removeAt(pFavs, idx);
	}

	public static boolean has(final Entity<?> pItem) {
		return has(EntityDetailType.byEntity(pItem), pItem);
	}

	public static boolean has(final EntityDetailType pEntityType, final Entity<?> pItem) {
		return has(pEntityType, pItem.id);
	}

	public static boolean has(final EntityDetailType pEntityType, final int pEntityId) {
		switch (pEntityType) {
		case DIET:
			return indexOf(diets, pEntityId) != -1;
		case RECIPE:
			return indexOf(recipes, pEntityId) != -1;
		default:
			return false;
		}
	}

	private static int indexOf(final Entity<?>[] pFavs, final int pEntityId) {
		// The scan stops at the first null element and reports not found, so entries after a null
		// are never matched.
		for (int i=0; i<pFavs.length; i++) {
			if (pFavs[i] == null) {
				return -1;
			}
			if (pFavs[i].id == pEntityId) {
				return i;
			}
		}
		return -1;
	}

	private static Entity<?>[] add(final Entity<?>[] pFavs, final Entity<?> pItem) {
		// Appends at the end: a length-2 array becomes length 3 with the item at index 2.
		final Entity<?>[] aFavsCpy = new Entity[pFavs.length + 1];
		if (pFavs.length > 0) {
			System.arraycopy(pFavs, 0, aFavsCpy, 0, pFavs.length);
		}
		aFavsCpy[pFavs.length] = pItem;
		return aFavsCpy;
	}

	private static Entity<?>[] removeAt(final Entity<?>[] pFavs, final int pIndex) {
		if (pIndex < 0 || pIndex >= pFavs.length) { // oooops, should not happen
			return pFavs;
		}

		if (pFavs.length == 1) { // removing the last item
			return Entity.EMPTY;
		}

		// Example: removing index 1 from length 4 copies index 0, then indices 2..3 into 1..2 of
		// the length-3 copy.
		final Entity<?>[] aFavsCpy = new Entity[pFavs.length - 1];
		if (pIndex > 0) {
			System.arraycopy(pFavs, 0, aFavsCpy, 0, pIndex);
		}
		// False when removing the last index, since nothing follows it to shift down.
		if (pIndex < aFavsCpy.length) {
			System.arraycopy(pFavs, pIndex + 1, aFavsCpy, pIndex, aFavsCpy.length - pIndex);
		}
		return aFavsCpy;
	}
}
