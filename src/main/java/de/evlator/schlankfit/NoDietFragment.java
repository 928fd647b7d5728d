/*
 * Offers two ways forward through two buttons: one opens DietGroupsFragment and the other opens
 * NewDietFragment. Each replaces content_frame and adds a back stack entry, so Back returns to
 * this screen.
 */
package de.evlator.schlankfit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class NoDietFragment extends Fragment {

	public NoDietFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_no_diet, container, false);

		Button btnDietGroups = (Button) rootView.findViewById(R.id.noDietBtn1);
		btnDietGroups.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				// The fragment is tagged "diets", and its back stack entry uses the same name.
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, new DietGroupsFragment(),
								"diets").addToBackStack("diets").commit();
			}
		});

		Button btnNewDiet = (Button) rootView.findViewById(R.id.noDietBtn2);
		btnNewDiet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				// The fragment is tagged "newDiet", and its back stack entry uses the same name.
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, new NewDietFragment(),
								"newDiet").addToBackStack("newDiet")
						.commit();
			}
		});
		return rootView;
	}
}
