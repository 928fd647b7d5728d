package de.evlator.schlankfit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One tutorial page; arguments "title", "text" and the drawables "image_id" and "circle_image_id".
 */
public class TutorialPageFragment extends Fragment {

	public TutorialPageFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tutorial_pager_item, container, false);
		Bundle args = getArguments();
		((TextView) rootView.findViewById(R.id.tutorialTitle)).setText(args.getString("title"));
		((TextView) rootView.findViewById(R.id.tutorialText)).setText(args.getString("text"));
		((ImageView) rootView.findViewById(R.id.tutorialImage)).setImageResource(args.getInt("image_id"));
		((ImageView) rootView.findViewById(R.id.tutorialImageCircle)).setImageResource(args.getInt("circle_image_id"));
		return rootView;
	}
}
