/*
 * On first launch, runs a paged tutorial: an intro page, then one page per tutorial title, with a
 * row of dots that follows the current page. Tapping the go button saves a "first start done" flag
 * in private preferences and moves to the splash screen. On later launches the flag is found set,
 * and the activity goes to the splash screen without building the pager.
 */
package de.evlator.schlankfit;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;

import de.evlator.schlankfit.model.DotAdapter;
import de.evlator.schlankfit.model.TutorialPagerAdapter;

public class TutorialActivity extends FragmentActivity {
	private static final String TUTORIAL = "tutorial";
	private static final String FIRST_START_DONE = "first_start_done";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tutorial);
		SharedPreferences settings = getSharedPreferences(TUTORIAL, MODE_PRIVATE);
		
		boolean firstStartDone = settings.getBoolean(FIRST_START_DONE, false);

		// startSplashActivity also finishes this activity, so back does not return to the
		// tutorial.
		if(firstStartDone) {
			startSplashActivity();
		} else {
			final Resources res = getResources();
			String[] titles = res.getStringArray(R.array.tutorial_title_array);
			String[] text = res.getStringArray(R.array.tutorial_text_array);
			// Page i takes entry i from the text array and from both image arrays. These arrays
			// must be at least as long as the titles, and the image arrays hold three entries.
			int[] images = {R.drawable.abnehmen_img, R.drawable.einkaufsliste_img, R.drawable.gewichtsverlauf_img};
			int[] circleImages = {R.drawable.abnehmen_kreis, R.drawable.einkaufsliste_kreis, R.drawable.gewichtsverlauf_kreis};
			
			final ViewPager pager = (ViewPager)findViewById(R.id.tutorialPager);
			TutorialPagerAdapter adapter = new TutorialPagerAdapter(this, getSupportFragmentManager());

			// Because the intro page comes first, the pager has titles.length + 1 pages, the same
			// count given to the dots below.
			adapter.addPage(TutorialFirstPageFragment.class, null);
			
			for (int i = 0; i < titles.length; i++) {
				Bundle bundle = new Bundle();
				bundle.putString("title", titles[i]);
				bundle.putString("text", text[i]);
				bundle.putInt("image_id", images[i]);
				bundle.putInt("circle_image_id", circleImages[i]);
				adapter.addPage(TutorialPageFragment.class, bundle);
			}
			
			final AdapterView<Adapter> dotView = (AdapterView<Adapter>) findViewById(R.id.tutorialDotty);
			dotView.setAdapter(new DotAdapter(titles.length + 1));
			dotView.setSelection(pager.getCurrentItem());
			
			pager.setAdapter(adapter);
			// Keeps the selected dot in step with swipes through the pager.
			pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					dotView.setSelection(position);
				}				
			});
			
			Button btn = (Button) findViewById(R.id.tutorialGoBtn);
			btn.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					SharedPreferences settings = getSharedPreferences(TUTORIAL, MODE_PRIVATE);
					// commit() writes the flag before the splash starts, so the next launch skips
					// the tutorial.
					settings.edit().putBoolean(FIRST_START_DONE, true).commit();
					startSplashActivity();			
				}
			});			
		}
	}
	
	private void startSplashActivity() {
		Intent splashIntent = new Intent(this, SplashActivity.class);
		this.startActivity(splashIntent);
		this.finish();
	}
}
