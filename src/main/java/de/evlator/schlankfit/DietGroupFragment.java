/*
 * Lists the diets of one diet type, using the "id" argument to query getdiets through
 * SQLiteHelper. The rows are built into Diet objects, with a marker row for ads, and shown in a
 * ListView with ad containers above and below. Tapping a diet opens DietDaysFragment with its id,
 * title and JSON form. getAdContainer is overridden to inflate a fresh container with top padding
 * on each call.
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

import de.evlator.schlankfit.data.Diet;
import de.evlator.schlankfit.model.DietGroupListAdapter;
import de.evlator.schlankfit.model.IAdapterAdViewOwner;
import de.evlator.schlankfit.sqlite.SQLiteHelper;
import de.evlator.schlankfit.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DietGroupFragment extends AdFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final String title = getArguments().getString("title");
		final String id = getArguments().getString("id");
		View rootView = inflater.inflate(R.layout.fragment_diet_group, container, false);
		TextView titleText = ((TextView) rootView.findViewById(R.id.titleText));
		titleText.setText(title);

		// The response is parsed as a JSON object whose "diets" array holds one object per diet.
		String request = SQLiteHelper.GetInstance().getData("getdiets?diettypeId="+id);
		List<Object> diets = new ArrayList<Object>();
		try {
			JSONObject json = new JSONObject(request);
			JSONArray array = json.optJSONArray("diets");
			for(int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				diets.add(new Diet(obj));
			}

			// The marker is inserted inside the try block, so a JSONException while parsing means
			// no marker is added.
			if (diets.size() >= Application.ADS_LISTING_POSITION) {
				diets.add(Application.ADS_LISTING_POSITION, new Object());
			}
		} catch (JSONException e) {
			Log.e(DietGroupFragment.class, e);
		}

		ListView listview = (ListView) rootView.findViewById(R.id.dietGroupListview);

		// A failure while adding ads is logged, and the list is still shown without them.
		try {
			View header = getAdContainer();
			if (header != null) listview.addHeaderView(header);
			View footer = getAdContainer();
			if (footer != null) listview.addFooterView(footer);
			setAdContainer(header, footer, listview);
			setAds(Application.AD_VIEWS.AD_VIEW_DIET_LIST_DIET_GROUP);
		} catch (Throwable t) { Log.e(this, "Error inflating ad container"); }

		DietGroupListAdapter adapter = new DietGroupListAdapter(getActivity(), this, diets);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Only views with id diet_group_list_item open a diet. Clicks on any other row do
				// nothing.
				if (view.getId() == R.id.diet_group_list_item) {
					Bundle bundle = new Bundle();
					bundle.putString("id", view.getTag(R.id.id).toString());
					bundle.putString("title", view.getTag(R.id.title).toString());
					Object obj = view.getTag(R.id.entity);
					// The serialized Diet goes under "diet", which DietDaysFragment reads to set
					// up its title icons.
					if (obj != null && obj instanceof Diet) bundle.putString("diet", ((Diet) obj).toJSONString());

					Fragment fragobj = new DietDaysFragment();
					fragobj.setArguments(bundle);
					getActivity().getSupportFragmentManager().beginTransaction()
							.replace(R.id.content_frame, fragobj, "diet")
							.addToBackStack("diet")
							.commit();
				}

			}
		});

		((MainActivity) getActivity()).trackPageView("DietGroup", null);
		return rootView;
	}

	@Override
	public void onDetach() {
		// If the list is no longer found through the activity, or its adapter does not implement
		// IAdapterAdViewOwner, no ads are cleared.
		ListView listview = (ListView) getActivity().findViewById(R.id.dietGroupListview);
		if (listview != null && listview.getAdapter() instanceof IAdapterAdViewOwner) ((IAdapterAdViewOwner) listview.getAdapter()).clearAds();
		super.onDetach();
	}

	/**
	 * Each call inflates a new container, so the header and footer are distinct views. It returns
	 * null on any failure, and callers then skip adding that view.
	 */
	@Override
	public ViewGroup getAdContainer() {

		try {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.list_item_ad_container, null);
			float density = getResources().getDisplayMetrics().density;
			// Adds 5dp of top padding, converted to pixels and truncated. For example, density 1.5
			// gives (int) 7.5 = 7px.
			v.setPadding(0, (int) (5 * density), 0, 0);
			return (ViewGroup) v;
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return null;
	}
}
