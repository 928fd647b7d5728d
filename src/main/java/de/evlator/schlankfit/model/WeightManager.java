/*
 * Keeps weight entries in one static array shared by every caller, kept sorted in the entries'
 * natural order. The array is loaded from a "weights" file in the app's files directory, a JSON
 * object with a "weights" array. toggle adds, replaces or removes the entry for a date and then
 * writes the whole array back. The static change flag carries state between calls: indexOf sets it
 * when the matching date holds a different weight, and changeAt clears it.
 */
package de.evlator.schlankfit.model;

import android.content.Context;

import de.evlator.schlankfit.data.Entity;
import de.evlator.schlankfit.data.EntityDetailType;
import de.evlator.schlankfit.data.Weight;
import de.evlator.schlankfit.util.FileManager;
import de.evlator.schlankfit.util.Log;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeightManager {

	/**
	 * Starts as the shared empty array; load and toggle replace it, though changeAt writes into it
	 * in place.
	 */
	private static Entity<Weight>[] weight = (Entity[]) Entity.EMPTY;
	
	/**
	 * Set only by indexOf, read by the toggle that follows, and reset only in changeAt.
	 */
	private static boolean change = false;

	/**
	 * Each construction reloads from disk, overwriting the static array that all callers share.
	 */
	public WeightManager(Context ctx) {
		
		load(ctx);
	}

	public static Entity<Weight>[] getWeights() {

		return weight;
	}
	
	private static void load(Context ctx) {

		File f = new File(ctx.getFilesDir(), "weights");

		// If no file exists, the current array is kept unchanged.
		if (f.exists()) {

			try {

				String data = FileManager.getContent(f).toString();
				JSONObject dataObject = new JSONObject(data);
				JSONArray dataArray = dataObject.optJSONArray("weights");
				// A missing "weights" key counts as zero entries and leads to the empty array.
				int length = dataArray != null ? dataArray.length() : 0;

				if (length > 0) {

					weight = new Entity[length];
					for (int i = 0; i < length; i++) {

						weight[i] = new Weight(dataArray.getJSONObject(i));
					}

					Arrays.sort(weight);
				} else {

					weight = (Entity[]) Entity.EMPTY;
				}

			} catch (Throwable t) {

				Log.e(WeightManager.class, t);

				weight = (Entity[]) Entity.EMPTY;

				FileManager.deleteRecursive(f);
			}
		}
	}

	/**
	 * Returns null rather than an empty array when there is no data; entries whose JSON is null
	 * are left out.
	 */
	private static JSONArray toJSONArray(Entity<?>[] data) {

		JSONArray array = null;

		if (data.length > 0) {

			array = new JSONArray();

			for (int i = 0; i < data.length; i++) {

				JSONObject o = data[i].toJSONObject();
				if (o != null) {
					
					array.put(o);
				}
			}
		}

		return array;
	}
	
	private static void save(Context ctx) {

		try {

			JSONObject data = new JSONObject();
			JSONArray recipes = toJSONArray(weight);
			
			// With no entries, the "weights" key is omitted, which load reads back as empty.
			if (recipes != null) {
				data.put("weights", recipes);
			}

			File f = new File(ctx.getFilesDir(), "weights");
			FileManager.putContent(f, data.toString());

		} catch (JSONException e) {

			Log.e(WeightManager.class, e);
		}
	}

	public static boolean toggle(Context ctx, Entity<?> entity, boolean notify) {

		return toggle(ctx, EntityDetailType.byEntity(entity), entity, notify);
	}
	
	public static boolean toggle(Context ctx, EntityDetailType type, Entity<?> entity, boolean notify) {

		boolean result = false;

		Entity<?>[] oldArray;

		// Any type other than WEIGHT is ignored and the result is false.
		switch (type) {

		case WEIGHT:
			oldArray = weight;
			// A new array is built; oldArray is kept to compare lengths afterwards.
			Entity[] newArray = (Entity[]) toggle(oldArray, entity);
			weight = newArray;
			Arrays.sort(weight);
			save(ctx);
			save(ctx);
			// true if the entry was added
			if (oldArray.length < newArray.length) {
				result = true;
			}
			break;

		default:
			break;
		}

		return result;
	}

	// Adds the entry if no entry for its date exists; otherwise replaces it
	// when the weight differs, or removes it when the weight is the same.
	private static Entity<?>[] toggle(Entity<?>[] array, Entity<?> entity) {

		Entity<?>[] result;

		// indexOf also sets change, which decides between replacing and removing. For example,
		// with 80 stored for date D, toggling D with 81 replaces the entry, and toggling D with 81
		// again removes it.
		int where = indexOf(array, entity);
		if (where == -1) {

			result = add(array, entity);
		} else {
			
			if (change) {
				result = changeAt(array, entity, where);
			} else {
				result = removeAt(array, where);
			}
		}

		return result;
	}

	private static int indexOf(Entity<?>[] array, Entity<?> entity) {

		int result = -1;
		for (int i = 0; i < array.length; i++) {

			Entity<?> e = array[i];
			// The search stops at the first null, treating later slots as absent.
			if (e == null) {

				break;
			} else if (e != null && ((Weight)e).getDate().equals(((Weight)entity).getDate())) {
				
				// A date match with a different weight marks the next toggle as a replacement.
				if (((Weight) array[i]).getWeight() != ((Weight) entity).getWeight()) {
					change = true;
				}
				
				result = i;

				break;
			}
		}
		
		return result;
	}

	private static Entity<?>[] add(Entity<?>[] array, Entity<?> entity) {

		// Copies the array into one slot more and appends the entity at the end; toggle re-sorts
		// afterwards.
		Entity<?>[] result = new Entity[array.length + 1];

		if (array.length > 0) {

			System.arraycopy(array, 0, result, 0, array.length);
		}

		result[array.length] = entity;

		return result;
	}

	private static Entity<?>[] removeAt(Entity<?>[] array, int where) {

		Entity<?>[] result = array;

		if (where >= 0 && where < array.length) {

			if (array.length == 1) {

				// Removing the last element returns the shared empty array.
				result = Entity.EMPTY;
			} else {

				result = new Entity[array.length - 1];

				if (where > 0) {

					// Example with length 4 and where 1: index 0 is copied first, then indices 2
					// and 3 move to 1 and 2.
					System.arraycopy(array, 0, result, 0, where);
				}

				if (where < result.length) {

					System.arraycopy(array, where + 1, result, where, result.length - where);
				}
			}
		}

		return result;
	}

	private static Entity<?>[] changeAt(Entity<?>[] array, Entity<?> entity, int where) {

		Entity<?>[] result = array;

		if (where >= 0 && where < array.length) {

			// The given array is modified and returned as is, with no copy.
			result[where] = entity;
		}
		change = false;

		return result;
	}

}
