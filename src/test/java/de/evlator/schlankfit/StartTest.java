/*
 * Tests the app's start path and the navigation drawer of MainActivity under Robolectric. The
 * first test follows Tutorial, then Splash, then Main: it takes each started intent from the
 * shadow activity and builds the next activity from it. The splash delay is run off by idling the
 * main looper for SPLASH_MILLIS. The drawer tests step the drawer's slide with settle, which
 * alternates computeScroll with 16 ms looper advances, before asking whether the drawer is open.
 */
package de.evlator.schlankfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void launcherLeadsThroughTutorialAndSplashToMainScreen() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.tutorialPager);
        // The tutorial pager holds four pages.
        assertEquals(4, pager.getAdapter().getCount());

        tutorial.findViewById(R.id.tutorialGoBtn).performClick();
        Intent splashIntent = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        // The go button starts the splash screen and finishes the tutorial.
        assertTrue(tutorial.isFinishing());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        // Advancing the clock by exactly SPLASH_MILLIS fires the splash screen's delayed start of
        // MainActivity.
        ShadowLooper.idleMainLooper(SplashActivity.SPLASH_MILLIS, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent mainIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // Runs posted work so the main fragment is attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainFragment);
        assertEquals(main.getString(R.string.app_name), ((TextView) main.findViewById(R.id.toolbarTitle)).getText().toString());
        ViewPager tips = main.findViewById(R.id.pager);
        assertEquals(4, tips.getAdapter().getCount());
    }

    @Test
    public void theDrawerListsTheMainEntriesAndEachOpensItsScreen() {
        MainActivity main = AppTestSupport.startMain();
        android.support.v4.widget.DrawerLayout drawer = main.findViewById(R.id.nav_left_drawer);
        main.findViewById(R.id.buttonMenu).performClick();
        // The drawer opens with an animation, so it only reports open once the slide has been
        // stepped through.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.navigationbar_left)));

        android.widget.ExpandableListView nav = main.findViewById(R.id.nav_listView);
        android.widget.ExpandableListAdapter entries = nav.getExpandableListAdapter();
        // Seven groups; the first two expand into 4 and 6 children, and groups 2 to 6 each open
        // one screen.
        assertEquals(7, entries.getGroupCount());
        assertEquals(4, entries.getChildrenCount(0));
        assertEquals(6, entries.getChildrenCount(1));
        Class<?>[] screens = {ProfilFragment.class, ShoppingListFragment.class, TestFragment.class, ImprintFragment.class, ContactFragment.class};
        for (int group = 2; group < 7; group++) {
            AppTestSupport.clickNavGroup(main, group);
            // Group g maps to screens[g - 2]; for example, group 3 opens ShoppingListFragment.
            assertEquals(screens[group - 2], AppTestSupport.current(main).getClass());
        }
        // After the loop the contact screen is on top and shows contact_text.
        assertTrue(AppTestSupport.texts(AppTestSupport.current(main).getView()).contains(main.getString(R.string.contact_text)));
        // Choosing an entry closes the drawer.
        settle(drawer);
        assertTrue(!drawer.isDrawerOpen(main.findViewById(R.id.navigationbar_left)));

        // Home returns to the main fragment from any screen.
        main.onHomeClicked(main.findViewById(R.id.toolbar));
        assertTrue(AppTestSupport.current(main) instanceof MainFragment);
    }

    @Test
    public void aDrawerOpenBeforeRecreationOpensAgainOnlyOnce() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((android.support.v4.widget.DrawerLayout) main.findViewById(R.id.nav_left_drawer)).openDrawer(main.findViewById(R.id.navigationbar_left), false);
        controller.recreate();
        main = controller.get();
        android.support.v4.widget.DrawerLayout drawer = main.findViewById(R.id.nav_left_drawer);
        // Window focus after recreation is when the drawer opens again.
        main.onWindowFocusChanged(true);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.navigationbar_left)));

        // the user closes it; a dismissed dialog gives the focus back
        drawer.closeDrawer(main.findViewById(R.id.navigationbar_left), false);
        // A second focus gain, as after a dismissed dialog, must not reopen a drawer the user
        // closed.
        main.onWindowFocusChanged(true);
        settle(drawer);
        assertTrue(!drawer.isDrawerOpen(main.findViewById(R.id.navigationbar_left)));
    }

    /** Runs the drawer's slide frame by frame, as the screen's draw passes would. */
    private static void settle(android.support.v4.widget.DrawerLayout drawer) {
        // Sixty frames of 16 ms give the slide about 960 ms of animation time to finish.
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }
}
