/*
 * Hosts the weight screen: two tab buttons switch a child area between a graph and a list of
 * weights, and an add icon opens the new-weight form. activBttn holds the highlighted tab. Its id
 * is saved so the highlight can be restored after the fragment is recreated. The host activity
 * must be a MainActivity, because of the cast used for tracking.
 */
package de.evlator.schlankfit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

public class WeightFragment extends Fragment implements OnClickListener {
	private final static String SEL_BTTN = "sel_bttn";
	
	private FragmentActivity activity;
	private View rootView;
	private Button activBttn;
	
	public WeightFragment() {	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_weight, container, false);
		activity = getActivity();
		activBttn = (Button) rootView.findViewById(R.id.bttnList);
		activBttn.setOnClickListener(this);
		
		// activBttn ends on the graph button. That button is highlighted below, which matches the
		// graph child added on a fresh start.
		activBttn = (Button) rootView.findViewById(R.id.bttnGraph);
		activBttn.setOnClickListener(this);
		
		final ImageView addEntry = (ImageView)rootView.findViewById(R.id.addEntry);
		addEntry.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Replaces the whole content frame rather than the child area. The back-stack
				// entry lets back return to this screen.
				activity.getSupportFragmentManager().beginTransaction().
					replace(R.id.content_frame, new WeightNewFragment(), "weightNew").addToBackStack("weightNew").
					commit();
			}
		});
		
		activBttn.setBackgroundColor(getResources().getColor(R.color.greenNavColor));
		((MainActivity) getActivity()).trackPageView("Weight", null);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On a fresh start the graph child is added. After a restore the fragment manager brings
		// back the child itself, so only the highlighted tab's id is read back and highlighted.
		if(savedInstanceState == null){
			getActivity().getSupportFragmentManager().beginTransaction().
				replace(R.id.weight_content, new WeightGraphFragment(), "graph").commit();
		} else {
			activBttn.setBackgroundColor(getResources().getColor(R.color.grayNormal));
			activBttn = (Button) rootView.findViewById(savedInstanceState.getInt(SEL_BTTN));
			activBttn.setBackgroundColor(getResources().getColor(R.color.greenNavColor));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the button id is stored; onActivityCreated looks it up again in the new view tree.
		outState.putInt(SEL_BTTN, activBttn.getId());
	}
	
	@Override
	public void onClick(View v) {
		// Grays the previous tab, highlights the tapped one, then swaps the child area. Ids other
		// than the two tabs change only the highlight.
		activBttn.setBackgroundColor(getResources().getColor(R.color.grayNormal));
		activBttn = (Button) v;
		activBttn.setBackgroundColor(getResources().getColor(R.color.greenNavColor));
		switch (v.getId()) {
		case R.id.bttnGraph:
			activity.getSupportFragmentManager().beginTransaction().
				replace(R.id.weight_content, new WeightGraphFragment(), "graph").commit();
			break;
		case R.id.bttnList:
			activity.getSupportFragmentManager().beginTransaction().
				replace(R.id.weight_content, new WeightListFragment(), "list").commit();
			break;
		default:
			break;
		}
	}
}
