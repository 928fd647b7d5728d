/*
 * Shows a recipe's preparation text. It parses the "preparationSteps" JSON array from the
 * arguments, joins the step descriptions and puts them into one TextView. Parse errors are logged,
 * and the view then keeps its layout text.
 */
package de.evlator.schlankfit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.evlator.schlankfit.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MealPrepFragment extends Fragment {
	View rootView;

	public MealPrepFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		Bundle bundle = this.getArguments();
		String preparationSteps = bundle.getString("preparationSteps");
		
		rootView = inflater.inflate(R.layout.fragment_meal_prep, container, false);
		
		try {
			JSONArray steps = new JSONArray(preparationSteps);
			setData(steps);
		} catch (JSONException e) {
            Log.e(MealPrepFragment.class, e);
		}

		return rootView;
	}

	public void setData(JSONArray steps) {
		try {
			String text = "";
			// With several steps, the descriptions are joined directly, with no separator and no
			// trimming. A single step is trimmed. An empty array makes getJSONObject(0) throw,
			// which is logged, and the text is not set.
			if (steps.length() > 1) {
				for (int i = 0; i < steps.length(); i++) {
					JSONObject jsonObject = steps.getJSONObject(i);
					text += jsonObject.getString("description");
				}
			} else {
				text = steps.getJSONObject(0).getString("description").trim();
			}
			TextView mealPrepTextView = (TextView) rootView
					.findViewById(R.id.mealPreparationSteps);
			mealPrepTextView.setText(text);
		} catch (JSONException e) {
            Log.e(MealPrepFragment.class, e);
		}
	}
}
