/*
 * Shows a searchable, sortable list of recipes loaded as JSON from SQLiteHelper, which can be
 * limited to one meal through the "mealId" argument. onCreateView builds the query string in sql
 * and fills the shared RecipesListAdapter. It adds the ad header and footer views before setting
 * the adapter, then wires the sort button, search, filter drawer and side index strip.
 * showTimeList and setupAlphabetView re-sort the adapter and rebuild the index strip from its
 * sections. search reuses sql, so a meal restriction carries over into every search, and a tapped
 * recipe opens a MealFragment or MealCompactFragment on the back stack.
 */
package de.evlator.schlankfit;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.evlator.schlankfit.data.NameComparator;
import de.evlator.schlankfit.data.TimeComparator;
import de.evlator.schlankfit.model.DietHelper;
import de.evlator.schlankfit.model.IAdapterAdViewOwner;
import de.evlator.schlankfit.model.RecipesListAdapter;
import de.evlator.schlankfit.sqlite.SQLiteHelper;
import de.evlator.schlankfit.ui.DrawerView;
import de.evlator.schlankfit.ui.util.CharacterOnClickListener;
import de.evlator.schlankfit.ui.util.MealImageUtil;
import de.evlator.schlankfit.ui.util.SoftInputUtil;
import de.evlator.schlankfit.ui.util.TimeOnClickListener;
import de.evlator.schlankfit.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipesFragment extends AdFragment {

	/** Filter Buttons und andere Filter Widget. */
	private View aBtnFilter;
	private View aBtnSetFilter;
	private DrawerView aDrawerViewFilter;
	/**
	 * The pickers hold list positions, not diet ids or times; setAdapterFilter converts them
	 * through DietHelper before they reach the adapter.
	 */
	private NumberPicker aPickerDiettype;
	private NumberPicker aPickerTime;
	private CheckBox aCheckBoxVegetarisch;
	
	/** Container View für das aktuelle Fragment. */
	private View rootView;
	/** Einträge für die Liste (enthält alle Rezepte, ggf. gefiltert). */
	private RecipesListAdapter aRecipesAdapter = new RecipesListAdapter(this);
	/** Resources für aktuelles Fragment. */
	private Resources res;
	/** ListView, die die Rezepte anzeigt. */
	private ListView listView;
	
	/** Abfrage für die Rezepte. */
	private String sql = "getrecipes";
	/** Gibt an ob diese Fragment durch die Ausgewaelte Liste aufgerufen wurde. */
	private boolean hasMealId = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		res = getResources();
		
		rootView = inflater.inflate(R.layout.fragment_recipes, container, false);
		final TextView titleText =(TextView)rootView.findViewById(R.id.titleText);

		//Ggf. SQL-Parameter anhängen
    	String mealId = "";
    	Bundle args = getArguments();
    	
    	//Parameter für Ausgewählte Liste ?
    	if(args != null) {
    		// The heading is the rezepte label, then ": ", then the caller's "title" argument,
    		// which RecipesMainFragment sets to the chosen category name.
    		titleText.setText(res.getString(R.string.rezepte) + ": " + args.getString("title"));
			
			mealId = args.getString("mealId", "");
    		// An empty or missing mealId leaves sql as the unfiltered query and hasMealId false,
    		// so search later starts its parameter list with "?" instead of appending with ",".
    		if(mealId != null && mealId.length() > 0) {
    			sql = "getrecipes?mealId=" + mealId;
    			hasMealId = true;
    		}
    		
    	} else
    		titleText.setText(res.getString(R.string.rezepte) + ": " + res.getString(R.string.allRezipes));
    	
    	/** Such-Button */
    	ImageView btnSearch =(ImageView)rootView.findViewById(R.id.btn_search);
    	btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Tastatur ausblenden
				SoftInputUtil.hideSoftKeyboardRecursive(v.getRootView());
				search();
			}
		});
    	
    	
    	/** Button fuer sortierung */
    	final Button btnSort =(Button)rootView.findViewById(R.id.bttnRecipesSort);
    	btnSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Resources res = getResources();
				// The button label names the order the next tap will apply. While it reads the
				// sortTime text, the list switches to time order and the label flips to sortName,
				// and the other way round.
				if(res.getString(R.string.sortTime).equals(btnSort.getText())){
					showTimeList();
					btnSort.setText(res.getString(R.string.sortName));
				}
				else{
					setupAlphabetView();
					btnSort.setText(res.getString(R.string.sortTime));
				}
				//wieder nach anfang scrollen 
				listView.setSelection(0);
				// Both the list and the index strip return to the top, because the strip was just
				// rebuilt for the new order.
				ScrollView scrollView = (ScrollView)rootView.findViewById(R.id.alphabet_list_scrollview);
                scrollView.scrollTo(0,0);
			}
		});
    	
    	//ListView anzeigen
    	listView = (ListView)rootView.findViewById(R.id.recipesListView);
    	listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Object tag = view.getTag(R.id.recipe_id);
				// Only rows carrying a recipe_id tag open a recipe; tapping rows without that tag
				// does nothing.
				if(tag != null){
					Bundle bundle = new Bundle();
					bundle.putString("recipe_id", tag.toString());
					Fragment fragobj;
					String identifier;
					// The has_image tag selects the full MealFragment, otherwise the compact
					// variant. The identifier serves as both fragment tag and back-stack name, so
					// Back returns to this list.
					if( (Boolean) view.getTag(R.id.has_image)) {
						fragobj = new MealFragment();
						identifier = "mealFullFromRecipe";
					}
					else {
						fragobj = new MealCompactFragment();
						identifier = "mealcompactFromRecipe";
					}

					//Rezept Fragment aufrufen.
					fragobj.setArguments(bundle);
					getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragobj, identifier).addToBackStack(identifier).commit();
				}
			}
    	});

    	//get Json-object from database-helper
    	String request = SQLiteHelper.GetInstance().getData(sql);

		try {
			//convert to JSONObject
			JSONObject json = new JSONObject(request);
			JSONArray jArray = json.optJSONArray("recipes");
			// optJSONArray yields null when "recipes" is absent, and that is passed on unchanged.
			// The second argument is true only when this list was opened with
			// MealImageUtil.ID_MITTAGESSEN.
			aRecipesAdapter.update(jArray, mealId != null && mealId.length() > 0 && mealId.compareTo(MealImageUtil.ID_MITTAGESSEN) == 0);

		} catch (JSONException e) {
			// On malformed JSON the adapter update is skipped, but the rest of the view is still
			// built.
			e.printStackTrace();
		}

		try {
			// getAdContainer inflates a new view on each call, so header and footer are two
			// distinct views. Both are added before setAdapter, which older ListView versions
			// require for header views.
			View header = getAdContainer();
			if(header != null) {
				listView.addHeaderView(header);
			}
			View footer = getAdContainer();
			if(footer != null) {
				listView.addFooterView(footer);
			}
			setAdContainer(header, footer, listView);
			setAds(Application.AD_VIEWS.AD_VIEW_RECIPE_LIST);
		}catch(Throwable t) {
			// Any failure here leaves the list without ads instead of aborting the view.
			Log.e(this, "Error inflating ad container, error: " + t);
			//does not have ads
		}
    	//setzte ListView und stellt Alphabet ein
		listView.setAdapter(aRecipesAdapter);
    	// The list starts in name order with a letter index.
    	setupAlphabetView();

    	// TRACKING (analytics)
    	((MainActivity)getActivity()).trackPageView("Recipes", null);

    	aDrawerViewFilter = (DrawerView) rootView.findViewById(R.id.filter_recipes);
    	aBtnFilter = rootView.findViewById(R.id.btn_filter);
    	if(aBtnFilter != null) {
    		aBtnFilter.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The filter button's selected state follows each drawer toggle; set_filter
					// clears it again.
					aBtnFilter.setSelected(!aBtnFilter.isSelected());
					if(aDrawerViewFilter != null)
						aDrawerViewFilter.toggleDrawer();
				}
			});
    	}
    	

    	//Number Pickers
    	String[] dietTypes = DietHelper.getDietTypeTitles();
    	String[] dietTimes = DietHelper.getDietTimesText();

    	//controll adapter
    	int curType = aRecipesAdapter.getFilterDietType();
    	// The adapter reports -1 for an unset filter, which maps to picker position 0. Otherwise
    	// the stored id or time is converted to its picker position, so a rebuilt view shows the
    	// active filter.
    	if(curType != -1)
    		curType = DietHelper.matchDietTypeIdToPos(curType);
    	else
    		curType = 0;

    	int curTime = aRecipesAdapter.getFilterDietTime();
    	if(curTime != -1)
    		curTime = DietHelper.matchDietTimeToPos(curTime);
    	else
    		curTime = 0;

    	boolean veg = aRecipesAdapter.getFilterOnlyVegetarisch();

    	// Each picker spans every title index, from 0 to length-1.
    	aPickerDiettype = createNumberPicker(R.id.diettype_picker, 0, dietTypes.length-1, curType, dietTypes, "");
    	aPickerTime = createNumberPicker(R.id.time_picker, 0, dietTimes.length-1, curTime, dietTimes, "");

    	aCheckBoxVegetarisch = (CheckBox )rootView.findViewById(R.id.vegi_checkBox);
    	aCheckBoxVegetarisch.setChecked(veg);

    	aCheckBoxVegetarisch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});

    	aBtnSetFilter = rootView.findViewById(R.id.set_filter);
    	if(aBtnSetFilter != null) {
    		aBtnSetFilter.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Applying the filter also deselects the filter button and closes the drawer,
					// which keeps the button state and the drawer in step.
					setAdapterFilter();
					if(aBtnFilter != null){
						aBtnFilter.setSelected(false);
					}
					if(aDrawerViewFilter != null) {
						aDrawerViewFilter.closeDrawer();
					}
				}
			});
    	}

    	return rootView;
    }
	
    /**
     * Re-sorts the adapter with TimeComparator and rebuilds the index strip with one label per
     * section.
     */
    public void showTimeList(){
    	if(rootView != null && aRecipesAdapter != null){
    		aRecipesAdapter.loadData(new TimeComparator());
    		ViewGroup container = (ViewGroup) rootView.findViewById(R.id.alphabet_list);
    		container.removeAllViews();
    		List<String> sections = aRecipesAdapter.getSections();

    		for(String string:sections)
    		{
    			//reine zahl
    			Spannable span = new SpannableString(string+"\nmin");
    			// For example, section "15" becomes "15\nmin" (length 6). The span covers indexes
    			// 3 to 6, so only "min" is drawn at 80% size below the number.
    			span.setSpan(new RelativeSizeSpan(0.8f), string.length()+1, span.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE); 

    			TextView tv = new TextView(getActivity());
    			tv.setText(span);
    			tv.setTag(tv.getText());
    			tv.setTextColor(getResources().getColor(android.R.color.white));
    			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
    			tv.setTypeface(Typeface.DEFAULT_BOLD);
    			tv.setGravity(Gravity.CENTER_HORIZONTAL);
    			// Each label gets its own listener holding the list, and its tag carries the same
    			// text that is shown.
    			tv.setOnClickListener(new TimeOnClickListener(listView,(ListView)rootView.findViewById(R.id.recipesListView)));
    			container.addView(tv, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    		}

    	}
    }

    /**
     * Re-sorts the adapter by NameComparator and rebuilds the strip with plain section labels.
     * Null or empty sections leave the strip empty after removeAllViews.
     */
    public void setupAlphabetView(){
    	if(rootView != null && aRecipesAdapter != null){
    		aRecipesAdapter.loadData(new NameComparator());
    		ViewGroup container = (ViewGroup) rootView.findViewById(R.id.alphabet_list);
    		container.removeAllViews();

    		List<String> sections = aRecipesAdapter.getSections();

    		if(sections != null && sections.size() > 0){
    			for(int idx = 0; idx < sections.size(); ++idx)
    			{
    				//normale buchstaben
    				TextView tv = new TextView(getActivity());
    				tv.setText(sections.get(idx));
    				tv.setTag(tv.getText());
    				tv.setTextColor(getResources().getColor(android.R.color.white));
    				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
    				tv.setTypeface(Typeface.DEFAULT_BOLD);
    				tv.setGravity(Gravity.CENTER_HORIZONTAL);
    				tv.setOnClickListener(new CharacterOnClickListener(listView,(ListView)rootView.findViewById(R.id.recipesListView)));
    				container.addView(tv, LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    			}
    		}
    	}
    }

    /**
     * Converts the picker positions back into diet type id and time and hands them, together with
     * the checkbox state, to the adapter.
     */
    private void setAdapterFilter() {
    	
		int dietType = DietHelper.matchDietTypePosToId(aPickerDiettype.getValue());
		int dietTime = DietHelper.matchDietTimePosToTime(aPickerTime.getValue());
		boolean vegetarisch = aCheckBoxVegetarisch.isChecked();

		aRecipesAdapter.setFilter(dietType, dietTime, vegetarisch);
	
	}
	
	private NumberPicker createNumberPicker(int id, int min, int max, int defPos, String[] values, String pref_string)
	{
		NumberPicker aNumberPicker = (NumberPicker)rootView.findViewById(id);
		
		// The range is set before the displayed strings, whose count must cover max - min + 1
		// entries, and before defPos, so the value lies inside it.
		aNumberPicker.setMinValue(min);
		aNumberPicker.setMaxValue(max);
		if(values != null)
			aNumberPicker.setDisplayedValues(values);
		aNumberPicker.setValue(defPos);
		// Opting out of the parent's state save keeps a restored hierarchy from overwriting
		// defPos, which came from the adapter's filter. Wrapping is off, so scrolling stops at
		// both ends.
		aNumberPicker.setSaveFromParentEnabled(false);
		aNumberPicker.setSaveEnabled(true);
		aNumberPicker.setWrapSelectorWheel(false);
		aNumberPicker.setOnScrollListener(new NumberPicker.OnScrollListener() {

			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
			}
		});
		return aNumberPicker;
	}

	/**
	 * Shows the empty_result view. When the list has a header, its top margin equals the height of
	 * the list's first child, so the message sits beneath the header.
	 */
	public void onEmptyResult()
	{
		if(rootView!=null){
			View view = rootView.findViewById(R.id.empty_result);
			if(view!=null){
				MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
				if(listView.getHeaderViewsCount()>0){
					params.setMargins(params.leftMargin, listView.getChildAt(0).getHeight(), params.rightMargin, params.bottomMargin);
				}else{
					params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
				}
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	public void hideEmptyResult()
	{
		if(rootView!=null){
			View view = rootView.findViewById(R.id.empty_result);
			if(view!=null){
				view.setVisibility(View.GONE);
			}
		}
	}
	
	public void search(){
		EditText edittext = (EditText)rootView.findViewById(R.id.search);
		String searchString = edittext.getText().toString();
		
		// A query of zero or one character, such as "a", only shows the error message; "ab" runs
		// the search.
		if (searchString.length() <= 1)
			showSearchError(res.getString( R.string.search_err ));
		else {
			String query;
			// Example: with a meal, sql "getrecipes?mealId=X" becomes
			// "getrecipes?mealId=X,searchTag=ab"; without one, it becomes
			// "getrecipes?searchTag=ab".
			if (hasMealId)
				query = sql + ",";
			else
				query = sql + "?";
			
			String request = SQLiteHelper.GetInstance().getData(query+"searchTag="+searchString);
			try {
				//convert to JSONObject
				JSONObject json = new JSONObject(request);
				JSONArray jArray = json.optJSONArray("recipes");
				// Search results are passed with false and the list is reset to name order, so the
				// sort button label is set to sortTime to match.
				aRecipesAdapter.update(jArray, false);
				
				setupAlphabetView();
				((Button)rootView.findViewById(R.id.bttnRecipesSort)).setText(res.getString(R.string.sortTime));
	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Adds a message bar to the activity's R.id.main layout, pinned to the bottom with 20-pixel
	 * side margins. It slides the bar up, then after two seconds slides it out and removes it.
	 */
	private void showSearchError(String msg){
		final TextView msgView = (TextView)((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
				inflate(R.layout.msg_view, null, false);
		msgView.setText(msg);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.leftMargin = 20;
		params.rightMargin = 20;
		msgView.setLayoutParams(params);
		msgView.setVisibility(View.INVISIBLE); //visibility auf invisible (und nicht gone) da die breite der View
		//waehrend der vorberechnung benoetigt wird
		
		final RelativeLayout layout = (RelativeLayout)getActivity().findViewById(R.id.main);
		layout.addView(msgView, params);
		
		ViewTreeObserver vto = layout.getViewTreeObserver(); 
		// The listener removes itself on the first layout pass, so the slide-in runs once, after
		// msgView has a measured height. The removal call differs by API level because
		// removeOnGlobalLayoutListener exists only from Jelly Bean on.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() 
		{ 
		    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
		    @Override 
		    public void onGlobalLayout() 
		    {
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
		    		layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		    	else 
		    		layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		    	
		        // Ansicht liegt hinter dem Bildschirm
		    	TranslateAnimation transAnim = new TranslateAnimation(0.0f, 0.0f, msgView.getMeasuredHeight(), 0.0f);
		    	transAnim.setDuration(500);
		    	// fillAfter keeps the view at its final offset once the animation ends.
		    	transAnim.setFillAfter(true);
		    	transAnim.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						// The view becomes visible only as the slide starts, so it never shows at
						// its final spot first.
						msgView.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {}
				});
		    	msgView.startAnimation(transAnim);
		    } 
		});
		
		//entferne msgView nach 2 Sek wieder
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				//schiebe msgView nach unten aus dem Bereich raus
		    	final TranslateAnimation transAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f, msgView.getHeight());
		    	transAnim.setDuration(500);
		    	transAnim.setFillAfter(true);
		    	transAnim.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Removing the view only after the slide-out lets the animation play to
						// its end.
						layout.removeView(msgView);
					}
				});
		    	msgView.startAnimation(transAnim);
			}
		}, 2000);
	}
	
    @Override
    public void onDetach() {
    	// release all ads; the view is already gone from the activity, and ad rows wrap the adapter
    	if(listView!=null){
    		ListAdapter adapter = listView.getAdapter();
    		// addHeaderView and addFooterView make ListView wrap the adapter in a
    		// HeaderViewListAdapter, so it is unwrapped before checking for the ad owner
    		// interface.
    		if(adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
    		if(adapter instanceof IAdapterAdViewOwner) {
    			((IAdapterAdViewOwner)adapter).clearAds();
    		}
    	}
    	super.onDetach();
    }

    @Override
    public ViewGroup getAdContainer(){
    	ViewGroup view = null;
    	try {
    		LayoutInflater factory = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		ViewGroup group = (ViewGroup)factory.inflate(R.layout.list_item_ad_container, null);
    		// A padding of 5 dp is converted with the screen density; for example, 2.0 gives 10 px
    		// left, top and right and none at the bottom. Any failure returns null, which
    		// onCreateView checks.
    		final float scale = getResources().getDisplayMetrics().density;
    		group.setPadding((int)(5*scale), (int)(5*scale), (int)(5*scale), 0);
    		view = group;
    	}catch(Throwable t) {
    		t.printStackTrace();
    	}
    	
    	return view;
    }
}
