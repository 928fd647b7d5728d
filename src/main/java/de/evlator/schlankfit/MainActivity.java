/*
 * Hosts one content frame and a left navigation drawer, and swaps fragments into the frame when
 * the user clicks drawer items, layout buttons or opens the app from an alarm intent. onCreate
 * creates the data managers and sizes the toolbar and drawer from the screen width. It then builds
 * the two-level menu from initNavBar, wires the group and child click listeners, and installs a
 * drawer listener that shrinks and slides the main content as the drawer opens. Nearly all
 * navigation runs through the private loadFragment, which maps an int constant to a fragment, tags
 * it, pushes it on the back stack and closes the drawer. The class also tracks page views with
 * duplicate suppression, ties an interstitial ad handle to pause, resume and stop, toggles
 * favorites and shopping-list entries, and shows at most one error dialog at a time through the
 * shared aErrorDialog field.
 */
package de.evlator.schlankfit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.evlator.schlankfit.ads.InterstitialAd;
import de.evlator.schlankfit.data.DietDay;
import de.evlator.schlankfit.data.Entity;
import de.evlator.schlankfit.graphics.BitmapCache;
import de.evlator.schlankfit.model.ActiveDietManager;
import de.evlator.schlankfit.model.DietHelper;
import de.evlator.schlankfit.model.FavoriteManager;
import de.evlator.schlankfit.model.ListViewAdapter;
import de.evlator.schlankfit.model.ShoppingListManager;
import de.evlator.schlankfit.model.WeightManager;
import de.evlator.schlankfit.net.NetworkCallback;
import de.evlator.schlankfit.ui.AnimatedExpandableListView;
import de.evlator.schlankfit.ui.DrawerView;
import de.evlator.schlankfit.ui.util.MealImageUtil;
import de.evlator.schlankfit.ui.util.SoftInputUtil;
import de.evlator.schlankfit.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The main activity.
 */
public class MainActivity extends FragmentActivity implements InterstitialAd.OnHandleStateChangedListener
{

	/**
	 * Has an empty body; drawer movement is handled by the listener installed at the end of
	 * onCreate.
	 */
	public void onDrawerStateChanged(final DrawerView aDrawer, final boolean aIsClosed)
	{
	}

	// Fragments
	private static final String NAV_OPEN = "nav_open";

	/**
	 * Ids switched on by the private loadFragment. DUMMY_FRAGMENT and any value without a case
	 * fall to DummyFragment. No constant uses 6 or 8.
	 */
	private static final int DUMMY_FRAGMENT = -1;
	private static final int MAIN_FRAGMENT = 0;
	private static final int DIET_FRAGMENT = 1;
	private static final int NEW_DIET_FRAGMENT = 2;
	private static final int RECIPES_FRAGMENT = 3;
	private static final int PROFIL_FRAGMENT = 4;
	private static final int WEIGHT_FRAGMENT = 5;
	private static final int TEST_FRAGMENT = 7;
	private static final int IMPRINT_FRAGMENT = 9;
	private static final int CONTACT_FRAGMENT = 10;
	private static final int RECIPES_FAV_FRAGMENT = 11;
	private static final int DIETS_FAV_FRAGMENT = 12;
	private static final int SHOPPING_LIST_FRAGMENT = 13;
	private static final int DIET_DAYS_FRAGMENT = 14;
	private static final int NO_DIET_FRAGMENT = 15;
	private static final int DIET_DAY_FRAGMENT = 16;
	private static final int RECIPES_MAIN_FRAGMENT = 17;

	/**
	 * The drawer layout and its navigation panel; every open, close and isDrawerOpen call passes
	 * aDrawerNavigation.
	 */
	private DrawerLayout aDrawerLayout;
	private View aDrawerNavigation;

	private Resources res;
	/**
	 * True only between onRestoreInstanceState, when the drawer was open at save time, and the
	 * next onWindowFocusChanged, which reopens the drawer and clears the flag.
	 */
	private boolean nav_open = false;

	private AnimatedExpandableListView listView;
	private ListViewAdapter adapter;
	/**
	 * Stays -1 until some group expands; leaf navigation collapses whatever group this records.
	 */
	private int lastExpandedPosition = -1;
	private RelativeLayout mainContent;

	/**
	 * Start values for the next zero-length animation in onDrawerSlide, so each slide step
	 * continues from where the previous step left the content (closed: no shift, full size).
	 */
	private float lastTranslate = 0.0f;
	private float lastScale = 1.0f;

	/**
	 * Shared by onNetworkDown and alert: non-null while a dialog is showing, and reset to null by
	 * each dialog's dismiss listener. Either method does nothing while it is set.
	 */
	private Dialog aErrorDialog;

	// Interstitial Handle
	private InterstitialAd.Handle aInterstitialHandle;

	private FavoriteManager aFavoriteManager;
	private ShoppingListManager aShoppingListManager;
	private WeightManager aWeightManager;
	private ActiveDietManager aActiveDietManager;
	private DietHelper aDietHelper;

	/**
	 * Preference file and key for the tracking switch; a missing key reads as tracking enabled.
	 */
	protected static final String PREFERENCES = "activity";

	protected static final String PROP_TRACKING = "tracking";

	private boolean aTrackingEnabled;

	private Tracker aGoogleAnalyticsTrackerNG;
	/**
	 * Last page path and hint passed to trackPageView, kept to suppress repeats.
	 */
	private String aGoogleAnalyticsLastPageView;
	private String aGoogleAnalyticsLastPageViewHint;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		aFavoriteManager = new FavoriteManager(this);
		aShoppingListManager = new ShoppingListManager(this);
		aWeightManager = new WeightManager(this);
		aActiveDietManager = new ActiveDietManager(this);
		aDietHelper = new DietHelper(this);

		res = getResources();

		// set responsive fake toolbar layout
		final ImageView toolbarImage = (ImageView) findViewById(R.id.toolbarImage);
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbarImage.getLayoutParams();
		// Both margins come from half the screen width: at 1080 px the image gets a right margin
		// of 580 and the title a left margin of 500, each 40 px off the centre line.
		params.rightMargin = res.getDisplayMetrics().widthPixels / 2 + 40;
		toolbarImage.setLayoutParams(params);
		final TextView toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
		RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) toolbarTitle.getLayoutParams();
		titleParams.leftMargin = res.getDisplayMetrics().widthPixels / 2 - 40;
		toolbarTitle.setLayoutParams(titleParams);

		aDrawerLayout = (DrawerLayout) findViewById(R.id.nav_left_drawer);

		aDrawerNavigation = aDrawerLayout.findViewById(R.id.navigationbar_left);
		DrawerLayout.LayoutParams drawerParams = (DrawerLayout.LayoutParams) aDrawerNavigation.getLayoutParams();
		// Divides before multiplying, so the drawer is about 70% of the width with truncation:
		// 1080 px gives 108 × 7 = 756, and 1085 px gives the same 756.
		drawerParams.width = (res.getDisplayMetrics().widthPixels / 10) * 7;
		aDrawerNavigation.setLayoutParams(drawerParams);

		// Only a fresh start adds MainFragment; after recreation the fragment manager restores the
		// content frame, and adding again would create a second instance.
		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new MainFragment()).commit();
		}

		// hier daten holen; after recreation the fragment manager restores the pushed days
		if (savedInstanceState == null && AlarmReceiver.INTENT_ACTION.equals(getIntent().getAction()))
		{
			// The alarm path pushes the day list and then the current day on top of it, so Back
			// from the day returns to the list. The stored day is 0-based and passed 1-based as a
			// string: day 0 becomes "1".
			String id = ActiveDietManager.getId();
			int day = ActiveDietManager.getDay();
			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			bundle.putString("title", ActiveDietManager.getTitle());
			loadFragment("dietDays", DIET_DAYS_FRAGMENT, bundle);

			bundle.putString("day", String.valueOf(day + 1));
			bundle.putInt("days", ActiveDietManager.getDays());
			if (ActiveDietManager.CUSTOM_DIET_ID.equals(id))
			{
				// For the custom diet, the day's data is passed serialized as JSON, picked by the
				// same 0-based index.
				bundle.putString("entity", ((DietDay) ActiveDietManager.getCustomDays()[day]).toJSONString());
			}
			loadFragment("dietDays", DIET_DAY_FRAGMENT, bundle);
		}

		// Init Google Analytics
		aTrackingEnabled = getSharedPreferences(PREFERENCES, MODE_PRIVATE).getBoolean(PROP_TRACKING, true);
		// Analytics is set up only when the account string is non-empty. Otherwise the tracker
		// stays null and trackPageView sends nothing.
		final String account = getString(R.string.analytics_google_analytics_account_ng);
		if (account != null && account.length() > 0)
		{
			final GoogleAnalytics anInstance = GoogleAnalytics.getInstance(this);
			// Queued hits are dispatched every 60 seconds. Opt-out is cleared when tracking is
			// enabled, and nothing here sets it.
			anInstance.setLocalDispatchPeriod(60);
			if (aTrackingEnabled)
			{
				anInstance.setAppOptOut(false);
			}
			aGoogleAnalyticsTrackerNG = anInstance.newTracker(account);
			aGoogleAnalyticsTrackerNG.setAnonymizeIp(true);
		}

		//set List Data
		mainContent = (RelativeLayout) findViewById(R.id.mainContent);
		// The adapter gets its groups from initNavBar; the header is added before setAdapter, and
		// its false flag keeps it from being selected.
		listView = (AnimatedExpandableListView) findViewById(R.id.nav_listView);
		adapter = new ListViewAdapter(this, listView);
		adapter.setData(initNavBar());

		RelativeLayout listHeaderView = (RelativeLayout) getLayoutInflater().inflate(R.layout.nav_header, null);
		listView.addHeaderView(listHeaderView, null, false);

		listView.setAdapter(adapter);
		// The list takes no focus, so touches go straight to the click listeners below.
		listView.setFocusable(false);
		listView.setFocusableInTouchMode(false);
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
		{
			@Override
			public void onGroupExpand(final int aGroupPosition)
			{
				// Recorded so a later leaf click can collapse this group.
				lastExpandedPosition = aGroupPosition;
			}
		});
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override public boolean onGroupClick(ExpandableListView parent, View v, int aGroupPosition, long id)
			{
				// Groups with children only toggle open or closed with animation. Leaf groups
				// navigate by matching their displayed text against string resources, and an
				// unmatched text opens DummyFragment titled with that text.
				if (adapter.getChildrenCount(aGroupPosition) > 0)
				{
					if (listView.isGroupExpanded(aGroupPosition))
					{
						listView.collapseGroupWithAnimation(aGroupPosition);
					}
					else
					{
						listView.expandGroupWithAnimation(aGroupPosition);
					}
				}
				else
				{
					final String title = ((TextView) v.findViewById(R.id.navGroupText)).getText().toString();
					if (res.getString(R.string.profil).equals(title))
					{
						loadFragment(title, PROFIL_FRAGMENT);
					}
					else if (res.getString(R.string.gewichtsverlauf).equals(title))
					{
						loadFragment(title, WEIGHT_FRAGMENT);
					}
					else if (res.getString(R.string.test).equals(title))
					{
						loadFragment(title, TEST_FRAGMENT);
					}
					else if (res.getString(R.string.imprint).equals(title))
					{
						loadFragment(title, IMPRINT_FRAGMENT);
					}
					else if (res.getString(R.string.contact).equals(title))
					{
						loadFragment(title, CONTACT_FRAGMENT);
					}
					else if (res.getString(R.string.einkaufsliste).equals(title))
					{
						loadFragment(title, SHOPPING_LIST_FRAGMENT);
					}
					else
					{
						loadFragment(title, DUMMY_FRAGMENT);
					}

					// Closes any open submenu after navigating to a top-level screen.
					listView.collapseGroup(lastExpandedPosition);
				}

				// Returning true consumes the click, so the list's default expand or collapse does
				// not run on top of the animated toggle above.
				return(true);
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(final ExpandableListView aExpandableListView, final View aView, final int aGroupPosition, final int aChildPosition, final long id)
			{
				final TextView childText = (TextView) aView.findViewById(R.id.navChildText);

				// Children are matched by position, so these branches must follow the order of
				// nav_planer_array and its four images in initNavBar: 0 planner, 1 current diet, 2
				// new diet, 3 favorites.
				if (aGroupPosition == 0)
				{
					// Diäten
					if (aChildPosition == 0)
					{
						// Diätplaner
						loadFragment(childText.getText().toString(), DIET_FRAGMENT);
					}
					else if (aChildPosition == 1)
					{
						// With an active diet, the current-diet entry opens its day list;
						// otherwise it shows the no-diet screen.
						if (ActiveDietManager.hasActivDiet())
						{
							final Bundle anArguments = new Bundle();
							anArguments.putString("id", ActiveDietManager.getId());
							anArguments.putString("title", ActiveDietManager.getTitle());
							loadFragment("dietDays", DIET_DAYS_FRAGMENT, anArguments);
						}
						else
						{
							loadFragment("noDiet", NO_DIET_FRAGMENT);
						}
					}
					else if (aChildPosition == 2)
					{
						// Neue Diät anlegen
						loadFragment(childText.getText().toString(), NEW_DIET_FRAGMENT);
					}
					else if (aChildPosition == 3)
					{
						// Favoriten
						loadFragment("dietFavFragment", DIETS_FAV_FRAGMENT);
					}
					else
					{
						// Dummy default
						loadFragment(childText.getText().toString(), DUMMY_FRAGMENT);
					}
				}
				else if (aGroupPosition == 1)
				{
					// Rezepte
					if (aChildPosition == 5)
					{
						// Lieblingsrezepte
						loadFragment(childText.getText().toString(), RECIPES_FAV_FRAGMENT);
					}
					else
					{
						// Essenskategorien
						final Bundle anArguments;
						// Recipe children 1 to 4 carry a meal id tag from initNavBar and open a
						// filtered list; child 0 has a null tag and opens RecipesFragment without
						// arguments. Child 5 (favorites) is handled above.
						final Object tag = childText.getTag();
						final String aTitle = childText.getText().toString();
						if (tag != null)
						{
							anArguments = new Bundle();
							anArguments.putString("mealId", tag.toString());
							anArguments.putString("title", aTitle);

							// Inside loadFragment the RECIPES_FRAGMENT case replaces the tag with
							// "recipes_fragment", which the drawer listener uses to look the
							// fragment up.
							loadFragment(aTitle, RECIPES_FRAGMENT, anArguments);
						}
						else
						{
							loadFragment(aTitle, RECIPES_FRAGMENT);
						}
					}
				}

				return(true);
			}
		});

		// Set Menu Button
		final ImageView naviButton = (ImageView) findViewById(R.id.buttonMenu);
		// The menu button toggles the drawer.
		naviButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				if (aDrawerLayout.isDrawerOpen(aDrawerNavigation))
				{
					aDrawerLayout.closeDrawer(aDrawerNavigation);
				}
				else
				{
					aDrawerLayout.openDrawer(aDrawerNavigation);
				}
			}
		});

		final DrawerLayout.SimpleDrawerListener toggle = new DrawerLayout.SimpleDrawerListener()
		{

			public void onDrawerStateChanged(int state)
			{
				// When a drag starts while the recipes list is showing, the recipes group is expanded
				// so the menu matches the screen.
				if (state == DrawerLayout.STATE_DRAGGING)
				{
					// DRAGGING STATE
					final RecipesFragment recipesFrag = (RecipesFragment) getSupportFragmentManager()
							.findFragmentByTag("recipes_fragment");

					// Group 1 is the recipes group in initNavBar's order.
					if (recipesFrag != null && recipesFrag.isVisible())
					{
						listView.expandGroup(1);
					}
				}
			}

			public void onDrawerSlide(View drawerView, float slideOffset)
			{
				// The scale runs linearly from 1 when closed to 0.9 when fully open, and the shift
				// equals the open part of the drawer: at offset 0.5 with a 756 px drawer, scale
				// 0.95 and shift 378 px.
				float scaleFactor = 1f - (1f - 0.9f) * slideOffset;
				float moveMain;

				moveMain = (aDrawerNavigation.getWidth()) * slideOffset;

				// scale
				ScaleAnimation scale = new ScaleAnimation(lastScale, scaleFactor, lastScale, scaleFactor, 0, mainContent.getHeight()/2);
				lastScale = scaleFactor;

				// translate
				TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveMain, 0, 0);
				lastTranslate = moveMain;

				// A zero duration with fillAfter makes the transform apply at once and persist
				// until the next slide event replaces it. View animations move only the drawing,
				// not the layout bounds.
				AnimationSet animSet = new AnimationSet(true);
				animSet.addAnimation(scale);
				animSet.addAnimation(anim);
				animSet.setDuration(0);
				animSet.setFillAfter(true);

				mainContent.startAnimation(animSet);
			}

			public void onDrawerClosed(View drawerView)
			{
				super.onDrawerClosed(drawerView);
			}
		};
		aDrawerLayout.setDrawerListener(toggle);
		// A transparent scrim keeps the shrunken content from being darkened.
		aDrawerLayout.setScrimColor(Color.TRANSPARENT);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// App-event activation is limited to API 9 and above; the matching deactivation is in
		// onPause.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
		}

		// The handle exists only after triggerInterstitial has created one.
		if (aInterstitialHandle != null)
			aInterstitialHandle.resume();
	}

	@Override
	protected void onPause()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			AppEventsLogger.deactivateApp(this, getString(R.string.facebook_app_id));
		}

		if (aInterstitialHandle != null)
			aInterstitialHandle.pause();

		// Ad and event teardown runs before the superclass pause.
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		// Removes the ad on stop; the interstitial-click preference is then reset to true.
		if (aInterstitialHandle != null)
			aInterstitialHandle.remove();

		// Preference immer auf true setzen
		InterstitialAd.setPreferenceInterstitialClick(this, true);

		super.onStop();
	}

	@Override
	public void onHandleStateChanged(final InterstitialAd.State aState)
	{
	}

	/**
	 * Returns false once an ad handle has been created and the interstitial requested. It returns
	 * true when the ad checks or the application give no ad.
	 */
	public boolean triggerInterstitial()
	{
		Log.d("INTERSTITIAL", "trigger interstitial");

		if (InterstitialAd.canShowInterstitial(this))
		{
			InterstitialAd iAd = Application.getInterstitialAd(this);

			if (iAd != null)
			{
				aInterstitialHandle = iAd.createHandle(this, false);
				// This activity listens for handle state changes, though onHandleStateChanged does
				// nothing.
				aInterstitialHandle.setListener(this);
				aInterstitialHandle.createInterstitial(this);

				Log.d("INTERSTITIAL", "trigger interstitial finished");
				return false;
			}
		}

		return true;
	}

	/**
	 * Sets up the navigation bar
	 */
	private List<ListViewAdapter.GroupItem> initNavBar()
	{
		// Builds the menu from parallel arrays indexed by group. The loop length comes from
		// nav_main_array, so that array may hold at most seven names (the image count).
		final List<ListViewAdapter.GroupItem> mainItemList = new ArrayList<ListViewAdapter.GroupItem>();
		final String[] navMainItemNames = res.getStringArray(R.array.nav_main_array);
		final int[] navMainImages = new int[] {
				R.drawable.diaetplaner,
				R.drawable.schlankrezepte,
				R.drawable.profil,
				R.drawable.einkaufsliste,
				R.drawable.persoenlichkeitstest,
				R.drawable.impressum,
				R.drawable.kontakt
		};

		final String[] navItem1SubNames = res.getStringArray(R.array.nav_planer_array);
		final String[] navItem2SubNames = res.getStringArray(R.array.nav_schlankrezepte_array);
		// Aligned with nav_schlankrezepte_array: the first and last children (overview and
		// favorites) have null tags, and the four meal entries carry meal ids.
		final String[] navItem2SubTag = {null, MealImageUtil.ID_FRUEHSTUECK, MealImageUtil.ID_MITTAGESSEN, MealImageUtil.ID_SNACK, MealImageUtil.ID_ABENDESSEN, null};

		// Only groups 0 and 1 have submenus; every later null leaves a leaf group that navigates
		// on click.
		final String[][] navSubNames = new String[][] { navItem1SubNames, navItem2SubNames, null, null, null, null, null, null };
		final int[][] navSubImages = new int[][] {
				{
						R.drawable.logo,
						R.drawable.diaetplaner,
						R.drawable.plus_black,
						R.drawable.favoriten
				},
				{
						R.drawable.schlankrezepte,
						R.drawable.ic_fruehstueck,
						R.drawable.ic_mittagessen,
						R.drawable.ic_snack,
						R.drawable.ic_abendessen,
						R.drawable.favoriten
				},
				null, null, null, null, null, null};
		final String[][] navSubTags = new String[][] { null, navItem2SubTag, null, null, null, null, null, null};

		for (int i = 0; i < navMainItemNames.length; i++)
		{
			final ListViewAdapter.GroupItem item = new ListViewAdapter.GroupItem();
			item.setImage(navMainImages[i]);
			item.setTitle(navMainItemNames[i]);

			if (navSubNames[i] != null)
			{
				// The child count comes from the image row, so the matching name array needs at
				// least as many entries: four for the planner and six for recipes.
				for (int j = 0; j < navSubImages[i].length; j++)
				{
					final ListViewAdapter.ChildItem subItem = new ListViewAdapter.ChildItem();
					{
						if (navSubImages[i] != null)
						{
							subItem.setImage(navSubImages[i][j]);
						}
						if (navSubNames[i] != null)
						{
							subItem.setTitle(navSubNames[i][j]);
						}
						// Group 0 has no tag row, so its children keep no tag.
						if (navSubTags[i] != null)
						{
							subItem.setTag(navSubTags[i][j]);
						}
					}
					item.addItem(subItem);
				}
			}

			mainItemList.add(item);
		}

		return(mainItemList);
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes an open drawer and only then leaves the current screen.
		if (aDrawerLayout != null && aDrawerNavigation != null && aDrawerLayout.isDrawerOpen(aDrawerNavigation))
		{
			aDrawerLayout.closeDrawer(aDrawerNavigation);
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle aSavedInstanceState)
	{
		super.onRestoreInstanceState(aSavedInstanceState);

		// The drawer is closed here and reopened by onWindowFocusChanged when the window gains
		// focus, if it was open when state was saved.
		nav_open = aSavedInstanceState.getBoolean(NAV_OPEN);
		aDrawerLayout.closeDrawer(aDrawerNavigation);
	}

	@Override
	public void onWindowFocusChanged(final boolean aHasFocus)
	{
		super.onWindowFocusChanged(aHasFocus);

		// Only once: after that the drawer follows the user.
		if (nav_open) {
			aDrawerLayout.openDrawer(aDrawerNavigation);
			nav_open = false;
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle anOutState)
	{
		// The key is written only when the drawer is open; a missing key reads as false on
		// restore.
		if (aDrawerLayout.isDrawerOpen(aDrawerNavigation))
			anOutState.putBoolean(NAV_OPEN, true);

		super.onSaveInstanceState(anOutState);
	}

	/**
	 * Handles layout click attributes. The title comes from a child with id text, or else from a
	 * String tag on the view. Recipes and planner open their submenu group; profile, shopping list
	 * and test collapse the last expanded group. Any other title does nothing.
	 */
	public void onItemClicked(final View aView)
	{
		String title = "";
		View text = aView.findViewById(R.id.text);
		if (text != null)
			title = ((TextView) text).getText().toString();
		else
		{
			Object anObject = aView.getTag();

			if (anObject != null && anObject instanceof String)
			{
				title = (String) anObject;
			}
		}

		// Returns when neither a text child nor a String tag supplied a title.
		if (title == null || title.isEmpty())
			return;

		if (res.getString(R.string.profil).equals(title))
		{
			listView.collapseGroup(lastExpandedPosition);
			loadFragment(title, PROFIL_FRAGMENT);
		}
		else if (res.getString(R.string.rezepte).equals(title))
		{
			listView.expandGroup(1);
			loadFragment(title, RECIPES_MAIN_FRAGMENT);
		}
		else if (res.getString(R.string.planer).equals(title))
		{
			listView.expandGroup(0);
			loadFragment(title, DIET_FRAGMENT);
		}
		else if (res.getString(R.string.einkaufsliste).equals(title))
		{
			listView.collapseGroup(lastExpandedPosition);
			loadFragment(title, SHOPPING_LIST_FRAGMENT);
		}
		else if (res.getString(R.string.test).equals(title))
		{
			listView.collapseGroup(lastExpandedPosition);
			loadFragment(title, TEST_FRAGMENT);
		}
	}

	/**
	 * Pushes a new MainFragment, tagged with the app name, onto the back stack.
	 */
	public void onHomeClicked(final View aView)
	{
		loadFragment(res.getString(R.string.app_name), MAIN_FRAGMENT);
	}

	public void onQuickSearchSubmit(final View aView)
	{
		// Hides the keyboard first, then searches only if the content frame currently holds a
		// RecipesFragment; otherwise the submit is ignored.
		SoftInputUtil.hideSoftKeyboardRecursive(aView.getRootView());

		final Fragment aCurrentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (aCurrentFragment instanceof RecipesFragment)
		{
			((RecipesFragment) aCurrentFragment).search();
		}
	}

	/**
	 * Loads with no arguments and no notify target.
	 */
	private void loadFragment(String title, int fragment)
	{
		loadFragment(title, fragment, null, null);
	}

	private void loadFragment(String title, int fragment, Bundle bundle)
	{
		loadFragment(title, fragment, bundle, null);
	}

	/**
	 * Maps an id to a new fragment and replaces the content frame with it. The title serves as
	 * both tag and back-stack name, except that recipes always use "recipes_fragment". The
	 * notifyFragment argument is not read.
	 */
	private void loadFragment(String title, int fragment, Bundle bundle, String notifyFragment)
	{
		Fragment fragobj = null;
		switch (fragment)
		{
			case MAIN_FRAGMENT:
				fragobj = new MainFragment();
				break;
			case DIET_FRAGMENT:
				fragobj = new DietGroupsFragment();
				break;
			case NEW_DIET_FRAGMENT:
				fragobj = new NewDietFragment();
				break;
			case RECIPES_FRAGMENT:
				title = "recipes_fragment";
				fragobj = new RecipesFragment();
				break;
			case PROFIL_FRAGMENT:
				fragobj = new ProfilFragment();
				break;
			case WEIGHT_FRAGMENT:
				fragobj = new WeightFragment();
				break;
			case TEST_FRAGMENT:
				fragobj = new TestFragment();
				break;
			case IMPRINT_FRAGMENT:
				fragobj = new ImprintFragment();
				break;
			case CONTACT_FRAGMENT:
				fragobj = new ContactFragment();
				break;
			case RECIPES_FAV_FRAGMENT:
				fragobj = new RecipesFavoriteFragment();
				break;
			case DIETS_FAV_FRAGMENT:
				fragobj = new DietsFavoriteFragment();
				break;
			case SHOPPING_LIST_FRAGMENT:
				fragobj = new ShoppingListFragment();
				break;
			case DIET_DAYS_FRAGMENT:
				fragobj = new DietDaysFragment();
				break;
			case NO_DIET_FRAGMENT:
				fragobj = new NoDietFragment();
				break;
			case DIET_DAY_FRAGMENT:
				fragobj = new RecipeFragment();
				break;
			case RECIPES_MAIN_FRAGMENT:
				fragobj = new RecipesMainFragment();
				break;
			case DUMMY_FRAGMENT:
			default:
				fragobj = new DummyFragment();
				// The dummy screen always gets a fresh bundle holding only its title, so any
				// bundle passed in is dropped.
				bundle = new Bundle();
				bundle.putString("title", title);
				break;
		}

		// Other fragments receive arguments only when a bundle was given.
		if (bundle != null)
			fragobj.setArguments(bundle);

		FragmentManager fragmanager = getSupportFragmentManager();
		FragmentTransaction fragtransaction = fragmanager.beginTransaction();
		// Each call adds a back-stack entry, so Back returns to the previous screen. The first
		// MainFragment from onCreate is not on the stack and stays underneath.
		fragtransaction.replace(R.id.content_frame, fragobj, title).addToBackStack(title).commit();

		// Navigation always leaves the drawer closed.
		if (aDrawerLayout.isDrawerOpen(aDrawerNavigation))
		{
			aDrawerLayout.closeDrawer(aDrawerNavigation);
		}
	}

	/**
	 * Sends a screen view for a non-empty page and adds a leading slash when missing: "recipes"
	 * becomes "/recipes". Empty and null pages are only logged.
	 */
	protected void trackPageView(final String aPage, final String aPageHint)
	{
		if (aPage != null && aPage.length() > 0)
		{
			String aPageString;
			if (aPage.charAt(0) != '/')
			{
				aPageString = "/" + aPage;
			}
			else
			{
				aPageString = aPage;
			}

			// This is a duplicate when the path matches the last one and the hints are equal with
			// null treated as a value. ("/a", null) twice is a duplicate; ("/a", null) then ("/a",
			// "x") is sent.
			if (aPageString.equals(aGoogleAnalyticsLastPageView) && ((aGoogleAnalyticsLastPageViewHint == null || aGoogleAnalyticsLastPageViewHint.equals(aPageHint))) && ((aGoogleAnalyticsLastPageViewHint != null || aPageHint == null)))
			{
				Log.w(MainActivity.class.getSimpleName(), ".trackPageView(" + aPageString + ", " + aPageHint + ") [DUPLICATE]");
			}
			else
			{
				// Merken
				aGoogleAnalyticsLastPageView = aPageString;
				// The last path and hint are remembered even when tracking is off or no tracker
				// exists, so duplicate detection works either way.
				aGoogleAnalyticsLastPageViewHint = aPageHint;

				if (aTrackingEnabled)
				{
					if (aGoogleAnalyticsTrackerNG != null)
					{
						aGoogleAnalyticsTrackerNG.setScreenName(aPageString);
						aGoogleAnalyticsTrackerNG.send(new HitBuilders.AppViewBuilder().build());

						Log.d(MainActivity.class.getSimpleName(), ".trackPageView(" + aPageString + ", " + aPageHint + ")");
					}
				}
			}

			// Check for First Start
			if(!checkForFirstStart())
			{
				// Runs for every non-empty page, duplicates included. When no first-start flag is
				// stored, the interstitial-click preference is set to true. When the flag exists,
				// this call consumes it and leaves the preference alone.
				InterstitialAd.setPreferenceInterstitialClick(this, true);
			}
		}
		else
		{
			if (aPage == null)
			{
				Log.w(MainActivity.class.getSimpleName(), ".trackPageView(null, " + aPageHint + ")");
			}
			else
			{
				Log.w(MainActivity.class.getSimpleName(), ".trackPageView(<empty>, " + aPageHint + ")");
			}
		}
	}

	/**
	 * Returns true only while "property_first_start" exists, and removes the key at once with a
	 * synchronous commit, so the next call returns false.
	 */
	private boolean checkForFirstStart()
	{
		boolean bReturn = false;

		SharedPreferences anAppSP = getSharedPreferences("preference_application",
				MODE_PRIVATE);
		if (anAppSP != null)
		{
			bReturn = anAppSP.contains("property_first_start");
			if (bReturn)
			{
				SharedPreferences.Editor anAppSPEditor = anAppSP.edit();
				anAppSPEditor.remove("property_first_start").commit();
			}
		}
		return bReturn;
	}

	/**
	 * The notice appears only when no dialog is open and the application-wide flag is unset. The
	 * flag is then set, so later calls stay silent. Dismissing clears only the dialog field, not
	 * the flag.
	 */
	public void onNetworkDown()
	{
		// Prüfen ob Dialog schon geöffnet ist und ob das Flag gesetzt wurde
		if (aErrorDialog == null && !((Application) MainActivity.this.getApplication()).getNetworkDownIsKnown())
		{
			aErrorDialog = new AlertDialog.Builder(MainActivity.this).setTitle("Benachrichtigung").setMessage("Ihre Internetverbindung scheint deaktiviert zu sein.").setPositiveButton("OK", null).create();
			aErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(final DialogInterface aDialogRef)
				{
					aErrorDialog = null;
				}
			});
			aErrorDialog.show();
			((Application) MainActivity.this.getApplication()).setNetworkDownIsKnown(true);
		}
	}

	/**
	 * When any dialog is already showing, including the network one, this alert is dropped rather
	 * than queued.
	 */
	public void alert(final String aTitle, final String aMessage)
	{
		// Prüfen ob Dialog schon geöffnet ist
		if (aErrorDialog == null)
		{
			aErrorDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(aTitle).setMessage(aMessage).setNeutralButton("OK", null).create();
			aErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(final DialogInterface aDialogRef)
				{
					aErrorDialog = null;
				}
			});
			aErrorDialog.show();
		}
	}

	/**
	 * Toggles a Diat or Recipe in the Favorites
	 * @param view View that was clicked
	 */
	public void onToggleFavoriteClicked(View view)
	{
		// The view's tag must be an Entity. The toggle returns the new state, true meaning now a
		// favorite, and the icon and toast follow that state.
		Entity<?> entity = (Entity<?>) view.getTag();
		boolean isNow = FavoriteManager.toggle(this, entity, false);

		if (view instanceof ImageView)
		{
			if (isNow)
			{
				((ImageView) view).setImageResource(R.drawable.favoriten_rot);
			}
			else
			{
				((ImageView) view).setImageResource(R.drawable.favoriten_weiss);
			}
		}

		if (isNow)
		{
			Toast.makeText(this, "\"" + entity.name + "\" wurde in den Favoriten gespeichert.", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// On removal, if the diet favorites screen is visible, its data is reloaded and the
			// list is refreshed. The clicked view is assumed to sit three parents below that
			// ListView.
			DietsFavoriteFragment df = (DietsFavoriteFragment) getSupportFragmentManager().findFragmentByTag("dietFavFragment");
			if (df != null && df.isVisible())
			{
				df.updateData();
				ListView lv = (ListView) view.getParent().getParent().getParent();

				// A list with header or footer views wraps its adapter in HeaderViewListAdapter,
				// so the inner adapter is unwrapped to notify it.
				if (lv.getAdapter() instanceof BaseAdapter)
				{
					((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
				}
				else if (lv.getAdapter() instanceof HeaderViewListAdapter)
				{
					((BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
				}
			}

			Toast.makeText(this, "\"" + entity.name + "\" wurde aus den Favoriten entfernt.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Toggles a Diet or Recipe in the Shoppinglist
	 * @param view View that was clicked
	 */
	public void onShoppingListClicked(View view)
	{
		// The entity comes from the view's tag and the person count from a second tag; it defaults
		// to 1 when that tag is missing or not an Integer.
		Entity<?> entity = (Entity<?>) view.getTag();

		int personCount = 1;

		Object anObject = view.getTag(R.id.person_count);

		if (anObject != null && anObject instanceof Integer)
			personCount = (Integer) anObject;

		// Returns true when the entity's ingredients are now on the list, false when they were
		// removed.
		boolean isNow = ShoppingListManager.toggle(this, entity, false, personCount);

		if (view instanceof ImageView)
		{
			if (isNow)
			{
				((ImageView) view).setImageResource(R.drawable.einkaufsliste);
			}
			else
			{
				((ImageView) view).setImageResource(R.drawable.einkaufsliste_weiss);
			}
		}

		String name;
		// Diet days are named by their day number, other entities by their name.
		if (entity instanceof DietDay)
		{
			name = "DiätTag " + ((DietDay) entity).getDay();
		}
		else
		{
			name = entity.name;
		}

		if (isNow)
		{
			Toast.makeText(this, "Die Zutaten von \"" + name + "\" wurden in die Einkaufsliste aufgenommen.", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(this, "Die Zutaten von \"" + name + "\" wurden aus der Einkaufsliste entfernt.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the cached image of an entity, or null if it has none or it is not available yet.
	 */
	protected <U extends Entity<?>> Drawable getEntityImage(final U aDrawingEntity, final Drawable aDrawable, final NetworkCallback<File> aNetworkCallback)
	{
		// Entities without an image give null at once. Otherwise the image file path is obtained
		// with the given callback and looked up in the shared bitmap cache, and a null cache
		// result is passed through.
		if (aDrawingEntity.hasImage())
		{
			final BitmapCache aBitmapCache = BitmapCache.getInstance(getResources(), getMainLooper());
			final File anImagePath = aDrawingEntity.getImagePath(this, aNetworkCallback);
			final Drawable anEntityDrawable = aBitmapCache.acquire(aDrawable, anImagePath, 7);
			if (anEntityDrawable != null)
			{
				return(anEntityDrawable);
			}
		}
		return(null);
	}

	/**
	 * Commits the transaction, optionally popping the current fragment first
	 * (and a "newDiet" entry directly below it).
	 */
	public void loadFragment(@NonNull final FragmentTransaction aTransaction, final boolean removePrevFragment)
	{

		// Pops the current entry synchronously. If the entry now on top is named "newDiet", that
		// is popped as well, so the new screen replaces both and Back skips the new-diet form.
		if(removePrevFragment)
		{
			getSupportFragmentManager().popBackStackImmediate();
			int c = getSupportFragmentManager().getBackStackEntryCount();
			if(c>0)
			{
				FragmentManager.BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(c - 1);
				if (backStackEntry.getName().equalsIgnoreCase("newDiet"))
				{
					getSupportFragmentManager().popBackStackImmediate();
				}
			}
		}

		// The caller builds the transaction beforehand; it is committed only after the pops so
		// that it lands on the trimmed stack.
		aTransaction.commit();
	}
}
