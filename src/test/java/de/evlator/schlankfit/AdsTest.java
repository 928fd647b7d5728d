package de.evlator.schlankfit;

import static de.evlator.schlankfit.AppTestSupport.clickRow;
import static de.evlator.schlankfit.AppTestSupport.current;
import static de.evlator.schlankfit.AppTestSupport.idle;
import static de.evlator.schlankfit.AppTestSupport.layout;
import static de.evlator.schlankfit.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppTestSupport {

    private static SASBannerView banner(View root) {
        for (View v : AppTestSupport.views(root)) if (v instanceof SASBannerView && v.getVisibility() == View.VISIBLE) return (SASBannerView) v;
        return null;
    }

    private static SASInterstitialView interstitial(MainActivity main) {
        for (View v : AppTestSupport.views(main.getWindow().getDecorView())) if (v instanceof SASInterstitialView) return (SASInterstitialView) v;
        return null;
    }

    @Test
    public void theMainScreenAndAListScreenShowTheirPlaceholderAds() {
        MainActivity main = startMain();
        ViewGroup top = main.findViewById(R.id.ad_container_top);
        assertNotNull(banner(top));
        assertEquals("Anzeige", banner(top).getText().toString());
        AppTestSupport.clickNavChild(main, 0, 0);
        clickRow((ListView) current(main).getView().findViewById(R.id.dietGroupsListView), "Schnelle Diäten (2)");
        clickRow((ListView) current(main).getView().findViewById(R.id.dietGroupListview), "7-Tage-Stoffwechseldiät (7 Tage)");
        ListView days = current(main).getView().findViewById(R.id.dietDaysListView);
        layout(days);
        idle();
        layout(days);
        // the header, and the shared in-list ad after the sixth day
        assertNotNull(banner(days.getChildAt(0)));
        View afterSixth = days.getChildAt(days.getHeaderViewsCount() + 6);
        assertEquals(R.id.list_item_ad_container, afterSixth.getId());
        assertNotNull(banner(afterSixth));
    }

    @Test
    public void anAdReadyAfterItsScreenWasClosedChangesNothing() {
        MainActivity main = startMain();
        AdFragment start = (AdFragment) current(main);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new ImprintFragment()).commit();
        current(main);
        assertNull(start.getActivity());
        start.onAdStateChanged(null, de.evlator.schlankfit.ads.ListingAds.State.READY);
    }

    @Test
    public void comingBackToTheStartPageShowsTheInterstitialOnceClosedByATap() {
        MainActivity main = startMain();
        assertNull(interstitial(main));
        AppTestSupport.clickNavChild(main, 1, 0);
        main.onBackPressed();
        idle();
        SASInterstitialView ad = interstitial(main);
        assertNotNull(ad);
        int shown = 0;
        for (View v : AppTestSupport.views(main.getWindow().getDecorView())) if (v instanceof SASInterstitialView) shown++;
        assertEquals(1, shown);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ad.getLayoutParams().width);
        ad.performClick();
        idle();
        assertNull(interstitial(main));
        assertTrue(current(main) instanceof MainFragment);
    }
}
