/*
 * Lists every stored weight as a row with its date and bold weight, each followed by a 1 px
 * divider. Tapping a row's icon shows or hides its delete text and swaps the icon. Tapping the
 * delete text removes the weight through WeightManager and takes its row and divider out of the
 * layout.
 */
package de.evlator.schlankfit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.evlator.schlankfit.data.Entity;
import de.evlator.schlankfit.data.Weight;
import de.evlator.schlankfit.model.WeightManager;

public class WeightListFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_weight_list,container, false);
		final LinearLayout weightLayout = (LinearLayout) rootView.findViewById(R.id.weightList);
		final Entity<Weight>[] weights = WeightManager.getWeights();
		
		LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linLayoutParam.setMargins(20, 15, 10, 15);
         
		for(int i = 0; i < weights.length; i++){
			final Weight weight = (Weight)weights[i];
			// The divider is created before the listeners, so the delete handler can remove it
			// along with its row.
			final View view = new View(getActivity());
			// The container only supplies layout params; the row is attached with linLayoutParam
			// below.
			final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.weight_list_item, container, false);
			
			final TextView dateTextView = (TextView) layout.findViewById(R.id.weightListDateText);
			dateTextView.setText(weight.getDate());
			dateTextView.setTag(i);
			
			final TextView weightTextView = (TextView) layout.findViewById(R.id.weightListWeightText);
			weightTextView.setText(Html.fromHtml(" - <b>"+ weight.getWeight() +" kg</b>"));
			
			final TextView delText =  (TextView) layout.findViewById(R.id.weightDelText);			
			delText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// WeightManager.toggle is called with false on the row's own Weight, then the
					// row and its divider leave the layout at once.
					WeightManager.toggle(getActivity(), weight, false);					
					weightLayout.removeView(layout);
					weightLayout.removeView(view);
				}
			});
			
			final ImageView imageView =  (ImageView) layout.findViewById(R.id.weightListImage);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The delete text starts in the state the layout gives it; each tap flips it
					// between visible and invisible and swaps the icon to match.
					if(delText.getVisibility() == View.INVISIBLE) {
						delText.setVisibility(View.VISIBLE);
						((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.my_profile_delete_selected_icon));
					} else {
						delText.setVisibility(View.INVISIBLE);
						((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.my_profile_delete_icon));
					}	
				}
			});
				
			weightLayout.addView(layout,linLayoutParam);
						
			view.setBackgroundResource(R.drawable.nav_divider);
	        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));	        
	        weightLayout.addView(view);
		}
		
		return rootView;
	}

}
