/*
 * Application class that opens the SQLite database and builds all ad objects once, in onCreate. It
 * keeps one ListingAds per ad view in an array indexed by AD_VIEWS ordinal, plus a single
 * InterstitialAd. Static helpers reach them from any Context through its application context, and
 * return null when that context is not this class. It also holds a network-down flag and an app
 * version looked up lazily.
 */
package de.evlator.schlankfit;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.widget.Toast;

import com.facebook.Settings;

import de.evlator.schlankfit.ads.InterstitialAd;
import de.evlator.schlankfit.ads.ListingAds;
import de.evlator.schlankfit.sqlite.SQLiteHelper;
import de.evlator.schlankfit.util.FileManager;
import de.evlator.schlankfit.util.Helper;
import de.evlator.schlankfit.util.Log;

import java.util.Collections;
import java.util.Map;

public class Application extends android.app.Application {

static { Log.LOGLEVEL_MINIMUM = 5; }

// section for Ad configuration
public enum AD_VIEWS {
	AD_VIEW_MAIN,
	AD_VIEW_DIET_DAYS,
	AD_VIEW_DIET_DAY,
	AD_VIEW_DIET_LIST_BDF_DIETS_GROUPS,
	AD_VIEW_DIET_LIST_DIET_GROUP,
	AD_VIEW_DIET_LIST_FAVORITES,
	AD_VIEW_RECIPE_LIST,
	AD_VIEW_FAVORITES,
	AD_VIEW_PERS_TEST,
	AD_VIEW_SHOPPING_LIST,
	AD_VIEW_VIDEO_LIST,
	AD_VIEW_NUM
}
public static final int ADS_LISTING_POSITION	= 6;

private static final String ADS_SITE_ID = "93613";
/**
 * Entry i is the page id for the AD_VIEWS value with ordinal i. The 11 entries match the 11 real
 * views, and several views share one id.
 */
private static final String[] ADS_PAGE_IDS = {
	/* 0*/ "625666",
	/* 1*/ "625662",
	/* 2*/ "625662",
	/* 3*/ "625662",
	/* 4*/ "625662",
	/* 5*/ "625662",
	/* 6*/ "625665",
	/* 7*/ "625665",
	/* 8*/ "625664",
	/* 9*/ "625663",
	/*10*/ "625664",
};

private static final String ADS_FORMAT_ID_HEADER = "5720";
private static final String ADS_FORMAT_ID_HEADER_MAINPAGE = "12815";

private static final String ADS_INTERSTITIAL_FORMAT_ID = "6419";
private static final String ADS_INTERSTITIAL_PAGE_ID = "625666";

// Preference Keys
public static final String PREF_APPLICATION = "preference_application";
public static final String PROP_FIRST_START = "property_first_start";

// section for Ad configuration
private void createAds(){
	Map<String,String> adTargeting = Collections.emptyMap();
	// Each page id gets one ListingAds with a header placement. Index 0, the main view, uses the
	// main-page header format and gets a second placement with the regular header format.
	for (int aPageIdx = 0; aPageIdx < ADS_PAGE_IDS.length; ++aPageIdx) {
		ListingAds ads = new ListingAds(this);
		ads.addPlacement(this, null, null, new int[0], adTargeting, null, 0, 0, ADS_SITE_ID, ADS_PAGE_IDS[aPageIdx], (aPageIdx == 0 ? ADS_FORMAT_ID_HEADER_MAINPAGE : ADS_FORMAT_ID_HEADER), null, null, 0, 0, true);
		if (aPageIdx == AD_VIEWS.AD_VIEW_MAIN.ordinal()) {
			ads.addPlacement(this, null, null, new int[0], adTargeting, null, 0, 0, ADS_SITE_ID, ADS_PAGE_IDS[aPageIdx], ADS_FORMAT_ID_HEADER, null, null, 0, 0, true);
		}
		aAdViews[aPageIdx] = ads;
	}
	aInterstitialAd = new InterstitialAd(this, ADS_SITE_ID, ADS_INTERSTITIAL_FORMAT_ID, ADS_INTERSTITIAL_PAGE_ID, null, null, adTargeting);
	
	// Runs only after the ads are built; commit writes the first-start flag synchronously.
	SharedPreferences prefs = getSharedPreferences(Application.PREF_APPLICATION, MODE_PRIVATE);
	if (prefs != null) {
		prefs.edit().putBoolean(PROP_FIRST_START, true).commit();
	}
}	

/**
 * Returns the {@link ListingAds} object for the provided ad view.
 * 
 * @param _adView one of {@link AD_VIEWS}.
 */
public ListingAds getAdsByView(AD_VIEWS _adView)
{
	// The bound check returns null for AD_VIEW_NUM, whose ordinal 11 equals the array length.
	if ((aAdViews != null) && (_adView.ordinal() < aAdViews.length)) {
		return aAdViews[_adView.ordinal()];
	} else {
		return null;
	}
}

public static ListingAds getAdsByView(Context _context, AD_VIEWS _adView)
{
	Context ctx = _context.getApplicationContext();
	if (ctx instanceof Application) {
		return ((Application)ctx).getAdsByView(_adView);
	} else {
		return null;
	}
}

public InterstitialAd getInterstitialAd()
{
	return aInterstitialAd;
}

public static InterstitialAd getInterstitialAd(Context _context)
{
	Context ctx = _context.getApplicationContext();
	if (ctx instanceof Application) {
		return ((Application)ctx).getInterstitialAd();
	} else {
		return null;
	}
}

/**
 * Sized by AD_VIEW_NUM's ordinal, 11. Slots stay null until createAds runs in onCreate.
 */
ListingAds aAdViews[] = new ListingAds[AD_VIEWS.AD_VIEW_NUM.ordinal()];
InterstitialAd aInterstitialAd;
// end section for Ad configuration

private SQLiteHelper aDataBaseHelper;

/**
 * Only stored and returned here; callers set and read it.
 */
private boolean aNetworkDownIsKnown = false;

@Override
public void onCreate()
{
	super.onCreate();

if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	// disable the facebook sdk debug log
	Settings.setIsDebugEnabled(false);
}
	// Init Classes
	FileManager.prepareInstance(this);

	aDataBaseHelper = SQLiteHelper.GetInstance(this);
	// A failed open only shows a toast; startup continues and the ads are still created.
	if (!aDataBaseHelper.openDB()) {
		Toast.makeText(this, "Fehler beim Öffnen der Datenbank.", Toast.LENGTH_SHORT).show();
	}
	createAds();
}

public void setNetworkDownIsKnown(boolean _newState) {
	aNetworkDownIsKnown = _newState;
}

public boolean getNetworkDownIsKnown() {
	return aNetworkDownIsKnown;
}

public static boolean isTabletApp() {
  return false;
}

// version
public static String getAppVersion(Context _context) {
	String retVal = null;
	Context ctx = _context.getApplicationContext();
	if (ctx instanceof Application) {
		retVal = ((Application)ctx).getAppVersion();
	}
	return retVal;
}

public String getAppVersion() {
	// Double-checked lookup. The flag is set even when the lookup throws, so a failure is not
	// retried and the version stays null.
	if (!aAppVersionLookedUp) {
		synchronized (this) {
			if (!aAppVersionLookedUp) {
				try {
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					aAppVersion = Helper.selectNotEmpty(pInfo.versionName);
				} catch(Throwable t) {
					Log.e(this, t);
				}
				aAppVersionLookedUp = true;
			}
		}
	}
	return aAppVersion;
}

private boolean aAppVersionLookedUp = false;
private String aAppVersion = null;
// end version
}
