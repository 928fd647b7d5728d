package de.evlator.schlankfit.data;

import de.evlator.schlankfit.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ingredient, one of multiple components need to make up a recipe.
 */
public class Ingredient extends Entity<Ingredient> {

	/**
	 * These fields hide Entity's int id and its name. Code that holds an Entity reference reads
	 * the inherited fields instead.
	 */
	public String id, quantity, unit, name;
	public int personCount;
	
	/** Creates a new ingredient. */
	public Ingredient(final JSONObject json) {
		super(json);
		
		id = json.optString("ingredient_id");
		name = json.optString("name");
		quantity = json.optString("quantity");
		unit = json.optString("unit");
		personCount = json.optInt("personCount", 1);
	}

	/** Creates a new ingredient aware of the target person count. */
	public Ingredient(final JSONObject json, final int personCount) {
		super(json);

		id = json.optString("ingredient_id");
		name = json.optString("name");
		quantity = json.optString("quantity");
		unit = json.optString("unit");
		this.personCount = personCount;
		
		// auto-adjust quantity based on person count
		if (quantity != null && !quantity.isEmpty() && personCount > 1) {
			// The quantity is scaled only for more than one person and only when it is numeric.
			// For example, "2.5" for 3 persons becomes "7.5", and "2" for 2 persons becomes "4.0".
			// An unparsable quantity stays as given.
			try {
				float qty = Float.parseFloat(quantity);
				quantity = Float.toString(qty * personCount);
				
			} catch (NumberFormatException e) {
				Log.w(this, "cannot parse quantity string to float");
			}
			
		}
	}
	
	/** Creates a new instance from a prototype. */
	public Ingredient(final Ingredient ing) {
		// Copies the inherited fields as well as this class's own.
		super(ing);
		id = ing.id;
		name = ing.name;
		quantity = ing.quantity;
		unit = ing.unit;
		personCount = ing.personCount;
	}


	@Override
	public JSONObject toJSONObject() {
		JSONObject obj = super.toJSONObject();
		if (obj != null) {
			try {
				obj.put("ingredient_id", id);
				if (name != null)
					obj.put("name", name);
				if (quantity != null)
					obj.put("quantity", quantity);
				if (unit != null)
					obj.put("unit", unit);
				obj.put("personCount", personCount);
			} catch (JSONException e) {
				Log.w(this, "cannot create jsonObject from Ingredient");
				e.printStackTrace();
				obj = null;
			}
		}
		return obj;
	}
}
