/*
 * Shows the result of a quiz from the fragment's arguments: a title, a map from String-array keys
 * to result texts, a point total and optional per-letter counts. With letter counts, it picks
 * every letter that has the highest count and shows that letter's text. Without them, it shows
 * each text whose point range contains the total. Each match is appended as a badge, an optional
 * bold heading and a body text, all in one vertical layout.
 */
package de.evlator.schlankfit;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

public class TestResultFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final Bundle bundle = getArguments();
		final String title = bundle.getString("title");
		// In letter mode each key's first element is a letter from A to E. In points mode its
		// first two elements are the inclusive lower and upper bounds, written as decimal
		// integers.
		final Map<String[], String> results = (HashMap<String[], String>) bundle.getSerializable("results");
		final int points = bundle.getInt("points"); 
		final int selectedLetters[] = bundle.getIntArray("selected_letters");

		View rootView = inflater.inflate(R.layout.fragment_test_result,
				container, false);
		final LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.resultLayout);
		final View titleImage = rootView.findViewById(R.id.titleImage);
		// Only the text title is shown here; the title image is hidden.
		titleImage.setVisibility(View.GONE);
		final TextView titleText = (TextView) rootView.findViewById(R.id.titleText);
		titleText.setText(title);
		
		// This single params object, centred and with small margins, is reused for every view
		// added below.
		LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linLayoutParam.setMargins(15,5,15,5);
        linLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
		
		// The presence of letter counts chooses the mode. For example, counts {2, 5, 5, 1} make
		// max 5 with bits 1 and 2 set, so B and C are both shown.
		if(selectedLetters != null){
			final BitSet count = new BitSet(selectedLetters.length);
			// Index 0 starts as a candidate only when its count is above zero; later indices join
			// on equality with the running max.
			if(selectedLetters[0] > 0)
				count.set(0);
			final String[] letter = {"A", "B", "C", "D", "E"};
			int max  = selectedLetters[0];
			int i;
			for (i = 1; i < selectedLetters.length; i++) {
				if(selectedLetters[i] > max){
					max = selectedLetters[i];
					// A new highest count drops the earlier candidates, so only the latest leader
					// and any later ties stay set.
					count.set(0, count.size()-1 ,false);
					count.set(i,true);
				}  else if(selectedLetters[i] == max){
					count.set(i,true);
				}
			}
			// Letter i takes the value stored under its own key; the map's iteration order is
			// arbitrary.
			final Map<String, String> values = new HashMap<String, String>();
			for (final Map.Entry<String[], String> entry : results.entrySet()) values.put(entry.getKey()[0], entry.getValue());
			// Every tied letter gets its own badge and text block, in letter order.
			for(i = 0; i < count.size(); i++){
				if(count.get(i)){
					TextView pointsTextView = new TextView(getActivity());
					pointsTextView.setTextColor(Color.WHITE);
					pointsTextView.setGravity(Gravity.CENTER);
					pointsTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.test_result_points_bg));
					pointsTextView.setText(letter[i]);
					String result = values.get(letter[i]);
					// A value that starts with a quote loses it and as much at its end.
					if(result.startsWith("&quot;") || result.startsWith("\"")) {
						// The quote mark is 6 chars as an HTML entity or 1 as a plain quote.
						// "&quot;Hi&quot;" (length 14) becomes substring(6, 8) = "Hi". Math.max
						// keeps the end from falling before the start, so a lone "\"" becomes "".
						final int quote = result.startsWith("&quot;") ? 6 : 1;
						result = result.substring(quote, Math.max(quote, result.length() - quote));
					}
					
					layout.addView(pointsTextView, linLayoutParam);
			
					// Text before the first platform line separator becomes a bold heading, and
					// the rest becomes the body.
					int newLineIndex = result.indexOf(System.getProperty("line.separator"));
					if(newLineIndex >= 0){
						String resultTitle = result.substring(0,newLineIndex);
						final TextView resultTitleView =  new TextView(getActivity());
						resultTitleView.setText(resultTitle);
						resultTitleView.setTypeface(Typeface.DEFAULT_BOLD);
						layout.addView(resultTitleView, linLayoutParam);
					}
					final TextView resultText =  new TextView(getActivity());
					// With no separator the index is -1, so substring(0) keeps the whole text as
					// the body.
					resultText.setText(result.substring(newLineIndex + 1));
					layout.addView(resultText, linLayoutParam);
				}
			}
			
		} else {
			for (final Map.Entry<String[], String> entry : results.entrySet()) {
				final String[] key = entry.getKey();
				// Both bounds are inclusive. If ranges overlap, a total inside several of them
				// adds several blocks.
				if(points >= Integer.valueOf(key[0]) && points <= Integer.valueOf(key[1])){
					final TextView pointsTextView = new TextView(getActivity());
					pointsTextView.setTextColor(Color.WHITE);
					pointsTextView.setGravity(Gravity.CENTER);
					pointsTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.test_result_points_bg));
					pointsTextView.setText(String.valueOf(points));
					String result = entry.getValue();				
					if(result.startsWith("&quot;") || result.startsWith("\"")) {
						final int quote = result.startsWith("&quot;") ? 6 : 1;
						result = result.substring(quote, Math.max(quote, result.length() - quote));
					}
					
					layout.addView(pointsTextView, linLayoutParam);
			
					int newLineIndex = result.indexOf(System.getProperty("line.separator"));
					if(newLineIndex >= 0){
						String resultTitle = result.substring(0, newLineIndex);
						final TextView resultTitleView =  new TextView(getActivity());
						resultTitleView.setText(resultTitle);
						resultTitleView.setTypeface(Typeface.DEFAULT_BOLD);
						layout.addView(resultTitleView, linLayoutParam);
					}
					final TextView resultText =  new TextView(getActivity());
					resultText.setText(result.substring(newLineIndex + 1));
					layout.addView(resultText, linLayoutParam);
				}
		     }
		}
		return rootView;
	}
}
