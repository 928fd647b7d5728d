/*
 * Builds the start page: it sets the toolbar title, loads dated tips from a raw property list,
 * shows four randomly chosen tips in a pager with a row of four dots tracking the current page,
 * and sets up the ads. Tips are filtered by number and by today's day and month before the random
 * pick, so the pool can change with the date. Each resume asks the activity to trigger an
 * interstitial.
 */
package de.evlator.schlankfit;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;

import de.evlator.schlankfit.data.Tip;
import de.evlator.schlankfit.model.DotAdapter;
import de.evlator.schlankfit.model.TipsPagerAdapter;
import de.evlator.schlankfit.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class MainFragment extends AdFragment{

	private View mRootView;
	/**
	 * Four dots, matching the four pages added below.
	 */
	private DotAdapter dotAdapter = new DotAdapter(4);

	public MainFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        String name;
        
        // Without arguments, the app name is used as the title.
        if(getArguments()!=null) {
        	name = getArguments().getString("title");
        }else {
        	name = getResources().getString(R.string.app_name);
        }
        TextView toolbarTitle = (TextView) getActivity().findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(name);

		mRootView = inflater.inflate(R.layout.fragment_main, container, false);
		
		
		List<Tip> tips = new ArrayList<>();
		
		try (InputStream is = getResources().openRawResource(R.raw.tips)) {
			
			// The root must be an array of dictionaries; a different shape throws
			// ClassCastException, which is not among the caught exceptions below.
			NSArray root = (NSArray)PropertyListParser.parse(is);
			
			Locale locale	= Locale.GERMANY;
			
			for(int i=0; i< root.count(); i++){

				NSDictionary rootDict = (NSDictionary) root.objectAtIndex(i);
				int 		number		= ((NSNumber)rootDict.objectForKey("number")).intValue();
				String 		startDate	= rootDict.objectForKey("Startdate").toString();	//10-01
				String 		endDate		= rootDict.objectForKey("Enddate").toString();		//10-01
				// The dd-MM pattern has no year, so parsed dates fall in the default year of 1970.
				SimpleDateFormat	sdf	= new SimpleDateFormat("dd-MM", locale);
				
				Calendar 	startTime	= Calendar.getInstance();
				startTime.setTime(sdf.parse(startDate));
				
				Calendar 	endTime		= Calendar.getInstance();
				endTime.setTime(sdf.parse(endDate));
				
				Calendar 	now			= Calendar.getInstance();
	            // Clearing the year and time fields leaves only day and month, so now is compared
	            // against the parsed dates in the same default year.
	            now.clear(Calendar.YEAR);
	            now.clear(Calendar.HOUR);
	            now.clear(Calendar.HOUR_OF_DAY);
	            now.clear(Calendar.AM_PM);
	            now.clear(Calendar.MINUTE);
	            now.clear(Calendar.SECOND);
	            now.clear(Calendar.MILLISECOND);

				
				// Tips numbered up to 263 are always kept; later ones are kept only inside their
				// inclusive day-month window. Example: Startdate 10-01 and Enddate 20-01 keep the
				// tip from 10 to 20 January. A window whose start lies after its end matches no
				// day.
				if(number <= 263 || (now.compareTo(startTime)>=0 && now.compareTo(endTime)<=0)) {
					String title = rootDict.objectForKey("Tipptitel").toString();		
					String tip = rootDict.objectForKey("Tipp").toString();
					tips.add(new Tip(startDate, endDate, title, tip, number));
				}
			}
			
		} catch (IOException | PropertyListFormatException | ParseException | ParserConfigurationException | SAXException e) {
			// Any of these errors keeps only the tips gathered so far, possibly none.
			Log.e(MainFragment.class, e);
		}

		final float density	= getResources().getDisplayMetrics().density;

		final ViewPager pager = (ViewPager) mRootView.findViewById(R.id.pager);
		TipsPagerAdapter adapter = new TipsPagerAdapter(getActivity(), getChildFragmentManager());	
		
		int last = -1;
		Random generator = new Random();
		// Rerolling when equal to the previous pick keeps adjacent pages different; non-adjacent
		// pages can still repeat. A single tip fills every page, and no tips leave the pager empty.
		for(int i=0; i<4 && !tips.isEmpty(); i++){
			int number = 0;
			while(true){
				number = generator.nextInt(tips.size());
				// The size check ends the loop when only one tip exists, since every draw would
				// then equal the last one.
				if(number != last || tips.size() == 1){
					break;
				}
			}
			Bundle args = new Bundle();
			args.putString("title", tips.get(number).getTitle());
			args.putString("text", tips.get(number).getTip());
			last = number;
			
			adapter.addPage(TipsPageFragment.class, args);
		}
		
		//Dotty
		final AdapterView<Adapter> dotView = (AdapterView<Adapter>) mRootView.findViewById(R.id.tipsDotty);
		dotView.setAdapter(dotAdapter);
		
		// Before the adapter is attached, the pager reports item 0, so the first dot starts
		// selected.
		dotView.setSelection(pager.getCurrentItem());

		pager.setAdapter(adapter);
		
		// 10 dp between pages in pixels, e.g. 20 px at density 2.0.
		pager.setPageMargin((int) (10 * density));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                dotView.setSelection(position);
            }
        });

        setAds(Application.AD_VIEWS.AD_VIEW_MAIN);
        setAdContainer(mRootView, R.id.ad_container_top, R.id.ad_container_bottom,
                R.id.scroll_container);

		((MainActivity)getActivity()).trackPageView("StartPage", null);

        return mRootView;
    }

	@Override
	public void onResume() {
		super.onResume();
		// The instanceof check keeps this hook from running in any other host activity.
		if(getActivity() instanceof MainActivity) {
			((MainActivity)getActivity()).triggerInterstitial();
		}
	}

}
