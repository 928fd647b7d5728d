/*
 * Shows the top-level list of diet groups read from getdietgroups through SQLiteHelper. The title
 * shows the total number of diets across all groups. Rows go into a ListView with ad containers
 * above and below, and tapping a group opens DietGroupFragment with its id and title.
 */
package de.evlator.schlankfit;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.evlator.schlankfit.data.DietGroup;
import de.evlator.schlankfit.model.DietGroupsListAdapter;
import de.evlator.schlankfit.model.IAdapterAdViewOwner;
import de.evlator.schlankfit.sqlite.SQLiteHelper;
import de.evlator.schlankfit.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DietGroupsFragment extends AdFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_diets_groups, container, false);
		ListView listview = (ListView) rootView.findViewById(R.id.dietGroupsListView);

		// This query takes no parameters. The response's "dietgroups" array holds one object per
		// group.
		String request = SQLiteHelper.GetInstance().getData("getdietgroups");
		List<Object> dietGroups = new ArrayList<Object>();
		int dietCount = 0;
		try {
			JSONObject json = new JSONObject(request);
			JSONArray array = json.optJSONArray("dietgroups");
			for(int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				dietGroups.add(new DietGroup(obj));
			}

			// The marker is inserted inside the try block, so a parse failure means no marker is
			// added.
			if (dietGroups.size() >= Application.ADS_LISTING_POSITION) {
				dietGroups.add(Application.ADS_LISTING_POSITION, new Object());
			}
		} catch (JSONException e) {
			Log.e(DietGroupsFragment.class, e);
		}

		// The instanceof check skips the marker row. Each group's count string is parsed and
		// added; for example, groups with "12" and "8" give 20.
		for (Object grp : dietGroups) {
			if (grp instanceof DietGroup) {
				dietCount += Integer.parseInt(((DietGroup) grp).getDietCount());
			}
		}
		// The title string is taken from container's context, so this fragment needs a non-null
		// container.
		String text = container.getContext().getString(R.string.diet_02, dietCount);
		TextView titleText = ((TextView) rootView.findViewById(R.id.titleText));
		titleText.setText(text);

		try {
			View header = getAdContainer();
			if (header != null) listview.addHeaderView(header);
			View footer = getAdContainer();
			if (footer != null) listview.addFooterView(footer);
			setAdContainer(header, footer, listview);
			setAds(Application.AD_VIEWS.AD_VIEW_DIET_LIST_BDF_DIETS_GROUPS);
		} catch (Throwable t) { Log.e(this, "Error inflating ad container"); }

		DietGroupsListAdapter adapter = new DietGroupsListAdapter(getActivity(), this, dietGroups);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (view.getId() == R.id.diet_groups_list_item) {
					Bundle bundle = new Bundle();
					// Only id and title are passed on; DietGroupFragment does not receive a diet
					// JSON.
					bundle.putString("id", view.getTag(R.id.id).toString());
					bundle.putString("title", view.getTag(R.id.title).toString());
					Fragment fragobj = new DietGroupFragment();
					fragobj.setArguments(bundle);
					getActivity().getSupportFragmentManager().beginTransaction()
							.replace(R.id.content_frame, fragobj, "dietGroup")
							.addToBackStack("dietGroup")
							.commit();
				}

			}
		});

		((MainActivity) getActivity()).trackPageView("DietsGroups", null);
		return rootView;
	}

	@Override
	public void onDetach() {
		ListView listview = (ListView) getActivity().findViewById(R.id.dietGroupsListView);
		if (listview != null && listview.getAdapter() instanceof IAdapterAdViewOwner) ((IAdapterAdViewOwner) listview.getAdapter()).clearAds();
		super.onDetach();
	}

	/**
	 * Builds a fresh container on each call, or returns null on failure. It is padded with 5dp on
	 * the left, top and right and nothing at the bottom.
	 */
	@Override
	public ViewGroup getAdContainer() {

		try {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.list_item_ad_container, null);
			float density = v.getContext().getResources().getDisplayMetrics().density;
			// For example, density 3.0 gives 15px of padding on each of the three padded sides.
			v.setPadding((int)(5*density),(int)(5*density),(int)(5*density),0);
			return (ViewGroup) v;
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return null;
	}
}
