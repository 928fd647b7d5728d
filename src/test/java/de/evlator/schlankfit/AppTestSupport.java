package de.evlator.schlankfit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.evlator.schlankfit.net.NetworkManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.robolectric.Robolectric;

/** Starts the main screen and drives it as a person would. */
class AppTestSupport {

    AppTestSupport() {
    }

    /** Waits for the picture downloads that a test started, so that none ends in the next test. */
    @After
    public void awaitDownloads() throws Exception {
        Field field = NetworkManager.class.getDeclaredField("pools");
        field.setAccessible(true);
        SparseArray<?> pools = (SparseArray<?>) field.get(null);
        for (int i = 0; i < pools.size(); i++) {
            Field executor = pools.valueAt(i).getClass().getDeclaredField("executor");
            executor.setAccessible(true);
            FutureTask<Void> last = new FutureTask<Void>(() -> { }, null);
            ((Executor) executor.get(pools.valueAt(i))).execute(last);
            last.get();
        }
    }

    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment current(MainActivity main) {
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Lays out a list in a 320x2000 px window, so every row is a child view. */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 2000);
    }

    /** Clicks a drawer entry without children (Profil, Einkaufsliste, ...). */
    static void clickNavGroup(MainActivity main, int group) {
        clickNav(main, android.widget.ExpandableListView.getPackedPositionForGroup(group));
    }

    /** Opens the drawer group and clicks one of its entries. */
    static void clickNavChild(MainActivity main, int group, int child) {
        ((android.widget.ExpandableListView) main.findViewById(R.id.nav_listView)).expandGroup(group);
        clickNav(main, android.widget.ExpandableListView.getPackedPositionForChild(group, child));
    }

    private static void clickNav(MainActivity main, long packed) {
        android.widget.ExpandableListView nav = main.findViewById(R.id.nav_listView);
        layout(nav);
        int flat = nav.getFlatListPosition(packed);
        nav.performItemClick(nav.getChildAt(flat - nav.getFirstVisiblePosition()), flat, nav.getItemIdAtPosition(flat));
        idle();
    }

    /** Clicks the list row whose view holds the text, as ListView would. */
    static void clickRow(ListView list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The view and all views below it. */
    static List<View> views(View view) {
        List<View> out = new ArrayList<View>();
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(views(group.getChildAt(i)));
        }
        return out;
    }

    /** All texts shown below the view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
