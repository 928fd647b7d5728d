/*
 * Builds the screen that lists the days of one diet and lets the user start, pause or stop that
 * diet. The days come either from the custom days held by ActiveDietManager or from a JSON query
 * through SQLiteHelper. They go into a ListView with ad containers above and below, and tapping a
 * day opens RecipeFragment. When a serialized diet is passed in, shopping-list and favourite icons
 * in the activity's title bar are set up, and onDestroyView resets them. dayCount is set once the
 * days are read and is then used by the click handlers and by the start button.
 */
package de.evlator.schlankfit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.evlator.schlankfit.data.ActiveDiet;
import de.evlator.schlankfit.data.Diet;
import de.evlator.schlankfit.data.DietDay;
import de.evlator.schlankfit.data.Entity;
import de.evlator.schlankfit.model.ActiveDietManager;
import de.evlator.schlankfit.model.DietDaysListAdapter;
import de.evlator.schlankfit.model.FavoriteManager;
import de.evlator.schlankfit.model.IAdapterAdViewOwner;
import de.evlator.schlankfit.model.ShoppingListManager;
import de.evlator.schlankfit.sqlite.SQLiteHelper;
import de.evlator.schlankfit.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DietDaysFragment extends AdFragment {

	/**
	 * Holds the days plus, once the list is long enough, one bare Object marker row. This list is
	 * the adapter's data.
	 */
	List<Object> dietDays;
	/**
	 * Counts the real days before the marker is inserted. It is passed on as "days" to
	 * RecipeFragment and to each new ActiveDiet.
	 */
	int dayCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The fragment needs arguments carrying at least "title" and "id"; "diet" is optional and
		// is read further down.
		final String title = getArguments().getString("title");
		final String dietId = getArguments().getString("id");
		View rootView = inflater.inflate(R.layout.fragment_diet_days, container, false);
		TextView titleText = ((TextView) rootView.findViewById(R.id.titleText));
		titleText.setText(title);

		dietDays = new ArrayList<Object>();
		String request = null;
		// The custom diet has no rows in the database, so its days are read from ActiveDietManager
		// instead.
		if (ActiveDietManager.CUSTOM_DIET_ID.equals(dietId)) {
			Entity<?>[] entities = ActiveDietManager.getCustomDays();
			if (entities != null) {
				for (int i=0; i<entities.length; i++) {
					dietDays.add(entities[i]);
				}
			} else {
				// Any failure while adding the notice is ignored, so the screen still opens, just
				// without the text.
				try {
					TextView tv = new TextView(getContext());
					tv.setText("Diese Diät wurde bereits beendet.");
					tv.setTextSize(17);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					((ViewGroup) rootView).addView(tv, lp);
				} catch (Throwable t) { }
				// Hides the layoutDietDaysbttn view, when the layout has one.
				View v = rootView.findViewById(R.id.layoutDietDaysbttn);
				if (v != null) v.setVisibility(View.GONE);
			}
		} else {
			// The response is parsed as a JSON object whose "dietdays" array holds one object per
			// day.
			request = SQLiteHelper.GetInstance().getData("getdietdays?dietId="+dietId);
			try {
				JSONObject json = new JSONObject(request);
				JSONArray array = json.optJSONArray("dietdays");
				for(int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					dietDays.add(new DietDay(dietId, obj));
				}
			} catch (JSONException e) {
				// A JSONException is only logged, so dietDays keeps the days parsed before the bad
				// entry, possibly none.
				Log.e(DietDaysFragment.class, e);
			}
		}

		// A bare Object goes in at index 6, after the first six days, and reaches the adapter as a
		// non-day row; shorter lists get none, and exactly six days get it at the end. From here
		// on dietDays.size() counts this marker, e.g. 10 days give 11, so dayCount keeps the days.
		dayCount = dietDays.size();
		if (dietDays.size() >= Application.ADS_LISTING_POSITION) {
			dietDays.add(Application.ADS_LISTING_POSITION, new Object());
		}

		ListView listview = (ListView) rootView.findViewById(R.id.dietDaysListView);

		// Header and footer are two separate containers from getAdContainer. Any failure here is
		// logged and the list still works without ads.
		try {
			View header = getAdContainer();
			if (header != null) listview.addHeaderView(header);
			View footer = getAdContainer();
			if (footer != null) listview.addFooterView(footer);
			setAdContainer(header, footer, listview);
			setAds(Application.AD_VIEWS.AD_VIEW_DIET_DAYS);
		} catch (Throwable t) { Log.e(this, "Error inflating ad container"); }

		// The adapter gets the fragment as well as the list, which includes the marker row.
		final DietDaysListAdapter adapter = new DietDaysListAdapter(getActivity(), this, dietDays);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Only views with id diet_days_list_item open a recipe. Clicks on any other row do
				// nothing.
				if (view.getId() == R.id.diet_days_list_item) {
					Bundle bundle = new Bundle();
					// Row data is read from tags on the clicked view, so the header view's offset
					// in position plays no part.
					bundle.putString("id", view.getTag(R.id.id).toString());
					bundle.putString("day", view.getTag(R.id.day).toString());
					// Uses dayCount rather than dietDays.size(), which also counts the marker row.
					bundle.putInt("days", dayCount);
					bundle.putString("image", ((DietDay) view.getTag(R.id.entity)).imageUrl);
					Object obj = view.getTag(R.id.entity);
					if (obj != null && obj instanceof DietDay) bundle.putString("entity", ((DietDay) obj).toJSONString());
					bundle.putString("title", title);
					Fragment fragobj = new RecipeFragment();
					fragobj.setArguments(bundle);
					// Adding the replacement to the back stack lets Back return to this day list.
					getActivity().getSupportFragmentManager().beginTransaction()
							.replace(R.id.content_frame, fragobj, "dietDay")
							.addToBackStack("dietDay")
							.commit();
				}
			}
		});

		/**
		 * Die Diät Icons
		 */
		String entity = getArguments().getString("diet");
		// A missing or empty "diet" argument skips both title icons. If the JSON cannot be parsed,
		// diet stays null and the icons are skipped as well.
		if (entity != null && !entity.isEmpty()) {
			Diet diet = null;
			try {
				diet = new Diet(new JSONObject(entity));
			} catch (JSONException e) {
				Log.w(this, "cannot create obj from string");
				e.printStackTrace();
			}
			if (diet != null) {
				// The icons belong to the activity layout, not rootView. They therefore outlive
				// this view, which is why onDestroyView resets them.
				ImageView shoppingButton = (ImageView) getActivity().findViewById(R.id.titleList);
				if (shoppingButton != null) {
					shoppingButton.setVisibility(View.VISIBLE);
					// The filled icon shows that the diet is already on the shopping list; the
					// white one shows it is not.
					if (ShoppingListManager.has(diet)) shoppingButton.setImageResource(R.drawable.einkaufsliste);
					else shoppingButton.setImageResource(R.drawable.einkaufsliste_weiss);
					// The Diet is stored as the view's tag, and the click handler passes this view
					// to MainActivity.
					shoppingButton.setTag(diet);
					shoppingButton.setOnClickListener(new ShoppingListClickListener());
				}

				ImageView favButton = (ImageView) getActivity().findViewById(R.id.titleFav);
				if (favButton != null) {
					favButton.setVisibility(View.VISIBLE);
					// Only the red state is set here. Otherwise the icon keeps its current image,
					// which onDestroyView resets to white.
					if (FavoriteManager.has(diet)) favButton.setImageResource(R.drawable.favoriten_rot);
					favButton.setTag(diet);
				}
			}
		}

		/**
		 * Start-, Pause-, and Stop-Diet-Buttons
		 */
		final View view = rootView.findViewById(R.id.bttnPauseCancleDiet);
		final Button bttnStartDiet = (Button) rootView.findViewById(R.id.bttnStartDiet);
		final Button bttnPauseDiet = (Button) rootView.findViewById(R.id.bttnPauseDiet);
		Button bttnCancelDiet = (Button) rootView.findViewById(R.id.bttnCancleDiet);

		// wenn Diät aktiv ist
		if (ActiveDietManager.has(dietId) && !ActiveDietManager.hasEnded()) {
			bttnStartDiet.setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
			// The button's label is the pause state: the pause handler compares the text to decide
			// what to do.
			if (ActiveDietManager.isPause()) bttnPauseDiet.setText(R.string.resumeDiet);
		}

		// Start
		bttnStartDiet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// If an unended diet is active, starting waits for the user's answer in a dialog.
				// Otherwise it starts at once.
				boolean hasActivDiet = false;
				if (ActiveDietManager.hasActivDiet() && !ActiveDietManager.hasEnded()) {
					hasActivDiet = true;
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(R.string.diet_start_warn)
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Restarting the diet that is already active skips del, so
									// startDiet can still copy its custom days.
									if (!dietId.equals(ActiveDietManager.getId())) {
										ActiveDietManager.del(getActivity());
									}
									startDiet(v);
								}
							})
							.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// do nothing
								}
							});
					Dialog d = builder.create();
					d.show();
				}
				// show() returns without waiting for an answer, so the flag keeps the diet from
				// starting before the user chooses.
				if (!hasActivDiet) startDiet(v);
			}

			// Swaps the start button for the pause/cancel container, refreshes the list and saves
			// a new ActiveDiet built from dietId, title and dayCount.
			private void startDiet(View v) {
				v.setVisibility(View.GONE);
				Resources res = getResources();
				// Clears a resume label left over from a paused earlier run, so the new run starts
				// with the pause label.
				if (res.getString(R.string.resumeDiet).equals(bttnPauseDiet.getText())) bttnPauseDiet.setText(res.getString(R.string.pauseDiet));
				view.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				String activeDietId = ActiveDietManager.getId();
				ActiveDiet activeDiet = new ActiveDiet(dietId, title, dayCount, false);
				// Falls Custom Diet start gedrückt wird, müssen die Rezepte aus dem momentanem Speicher an den neuen
				// ActiveDiet übergeben werden
				if (ActiveDietManager.CUSTOM_DIET_ID.equals(activeDietId) && dietId.equals(activeDietId)) {
					activeDiet.setCustomDays(ActiveDietManager.getCustomDays());
				}
				ActiveDietManager.save(getActivity(), activeDiet);
			}
		});

		// Pause
		bttnPauseDiet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView textView = (TextView) v;
				Resources res = getResources();
				// The pause label means the diet is running, so the tap pauses it and the label
				// switches to resume. The other label resumes it.
				if (res.getString(R.string.pauseDiet).equals(textView.getText())) {
					textView.setText(res.getString(R.string.resumeDiet));
					ActiveDietManager.setPause(getActivity(), true);
				} else {
					textView.setText(res.getString(R.string.pauseDiet));
					ActiveDietManager.setPause(getActivity(), false);
				}
			}
		});

		// Stop
		bttnCancelDiet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The custom diet gets its own warning text, and after stopping it navigation goes
				// through MainActivity.loadFragment.
				final boolean customDiet = ActiveDietManager.CUSTOM_DIET_ID.equals(dietId);
				int messageResId = customDiet ? R.string.diet_stop_warn_custom : R.string.diet_stop_warn;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(messageResId)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// On confirmation the buttons go back to the not-started layout
								// before the active diet is deleted and NewDietFragment replaces
								// this screen.
								bttnStartDiet.setVisibility(View.VISIBLE);
								view.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
								ActiveDietManager.del(getActivity());
								if (customDiet) {
									// If the host is not a MainActivity, stopping a custom diet
									// leaves this screen in place.
									if (getActivity() instanceof MainActivity) {
										((MainActivity) getActivity()).loadFragment(getActivity().getSupportFragmentManager().beginTransaction()
												.replace(R.id.content_frame, new NewDietFragment(), "newDiet")
												.addToBackStack("newDiet"), true);
									}
								} else {
									getActivity().getSupportFragmentManager().beginTransaction()
											.replace(R.id.content_frame, new NewDietFragment(), "newDiet")
											.addToBackStack("newDiet")
											.commit();
								}
							}
						})
						.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) { }
						});
				Dialog d = builder.create();
				d.show();
			}
		});

		((MainActivity) getActivity()).trackPageView("DietDays", null);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Hides both title icons and sets them back to their white images, so the next screen does
		// not show this diet's state.
		ImageView shoppingButton = (ImageView) getActivity().findViewById(R.id.titleList);
		shoppingButton.setVisibility(View.INVISIBLE);
		shoppingButton.setImageResource(R.drawable.einkaufsliste_weiss);

		ImageView favButton = (ImageView) getActivity().findViewById(R.id.titleFav);
		favButton.setVisibility(View.INVISIBLE);
		favButton.setImageResource(R.drawable.favoriten_weiss);
		super.onDestroyView();
	}

	/**
	 * Passes the tapped icon, with its Diet tag, on to MainActivity.
	 */
	private class ShoppingListClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			((MainActivity) getActivity()).onShoppingListClicked(v);
		}
	}

	@Override
	public void onDetach() {
		// The list is looked up through the activity. If it is no longer found, or its adapter
		// does not implement IAdapterAdViewOwner, no ads are cleared.
		ListView listview = (ListView) getActivity().findViewById(R.id.dietDaysListView);
		if (listview != null && listview.getAdapter() instanceof IAdapterAdViewOwner) ((IAdapterAdViewOwner) listview.getAdapter()).clearAds();
		super.onDetach();
	}
}
