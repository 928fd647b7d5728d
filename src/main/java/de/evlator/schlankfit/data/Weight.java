package de.evlator.schlankfit.data;

import de.evlator.schlankfit.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/** One weighing: the day ("d.M.yyyy") and the weight in kg. */
public class Weight extends Entity<Weight> {

	/** Shared calendar for date arithmetic on the UI thread. */
	public static Calendar calendar = Calendar.getInstance();

	private String date;
	private float weight;

	public Weight(String date, float weight) {
		super((JSONObject) null);
		this.date = date;
		this.weight = weight;
	}

	public Weight(final JSONObject json) {
		super(json);
		date = json.optString("date");
		weight = (float) json.optDouble("weight", 0);
	}

	public String getDate() {
		return date;
	}

	public float getWeight() {
		return weight;
	}

	/** The day as Unix seconds at local midnight; 0 when the date cannot be read. */
	public int getIntDate() {
		try {
			return (int) (new SimpleDateFormat("d.M.yyyy", Locale.GERMANY).parse(date).getTime() / 1000L);
		} catch (ParseException e) {
			Log.w(this, "cannot parse date " + date);
			return 0;
		}
	}

	/** Orders by ascending date. */
	@Override
	public int compareTo(final Weight another) {
		return Integer.compare(getIntDate(), another.getIntDate());
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject obj = super.toJSONObject();
		if (obj != null) {
			try {
				obj.put("date", date);
				obj.put("weight", (double) weight);
			} catch (JSONException e) {
				Log.w(this, "cannot create jsonObject from Weight");
				obj = null;
			}
		}
		return obj;
	}
}
