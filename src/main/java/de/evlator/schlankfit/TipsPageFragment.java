package de.evlator.schlankfit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One tip in the start page's pager; arguments "title" and "text".
 */
public class TipsPageFragment extends Fragment {

	public TipsPageFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tips_page_item, container, false);
		((TextView) rootView.findViewById(R.id.tipTitle)).setText(getArguments().getString("title"));
		((TextView) rootView.findViewById(R.id.tipText)).setText(getArguments().getString("text"));
		return rootView;
	}
}
