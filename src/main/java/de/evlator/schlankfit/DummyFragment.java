package de.evlator.schlankfit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A plain page that shows its title (argument "title") and, in subclasses, a text.
 */
public class DummyFragment extends Fragment {

	public DummyFragment() {
	}

	protected String getTitle() {
		return getArguments() != null ? getArguments().getString("title") : null;
	}

	protected String getText() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_text, container, false);
		((TextView) rootView.findViewById(R.id.titleText)).setText(getTitle());
		((TextView) rootView.findViewById(R.id.pageText)).setText(getText());
		return rootView;
	}
}
