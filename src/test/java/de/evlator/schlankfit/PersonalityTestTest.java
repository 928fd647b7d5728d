package de.evlator.schlankfit;

import static de.evlator.schlankfit.AppTestSupport.current;
import static de.evlator.schlankfit.AppTestSupport.idle;
import static de.evlator.schlankfit.AppTestSupport.startMain;
import static de.evlator.schlankfit.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import de.evlator.schlankfit.model.TestPagerAdapter;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PersonalityTestTest {

    private static void openTest(MainActivity main, String title) {
        AppTestSupport.clickNavGroup(main, 4);
        ViewGroup menu = current(main).getView().findViewById(R.id.personalityTestMenu);
        assertEquals(Arrays.asList("Wie gesund essen Sie?", "Welcher Genießer-Typ sind Sie?"), texts(menu));
        for (int i = 0; i < menu.getChildCount(); i++) {
            View v = menu.getChildAt(i);
            if (v instanceof TextView && title.equals(((TextView) v).getText().toString())) v.performClick();
        }
        assertTrue(current(main) instanceof TestQuestionsFragment);
    }

    /** Picks the option (0 = A) on the current page; returns the info dialog's title, if one showed. */
    private static String answer(MainActivity main, int option) {
        ViewPager pager = current(main).getView().findViewById(R.id.testPager);
        TestPagerAdapter adapter = (TestPagerAdapter) pager.getAdapter();
        View page = adapter.getRegisteredFragment(pager.getCurrentItem()).getView();
        ViewGroup options = page.findViewById(R.id.questionLayout);
        Dialog before = ShadowDialog.getLatestDialog();
        options.getChildAt(option + 1).performClick();
        idle();
        Dialog info = ShadowDialog.getLatestDialog();
        if (info != null && info != before && info.isShowing()) {
            String title = ((TextView) info.findViewById(R.id.dialog_title)).getText().toString();
            info.findViewById(R.id.dialog_button_ok).performClick();
            idle();
            return title;
        }
        return null;
    }

    @Test
    public void aPointsTestAddsUpTheAnswersAndShowsTheirRangeWithTheInfoOnTheWay() {
        MainActivity main = startMain();
        openTest(main, "Wie gesund essen Sie?");
        View root = current(main).getView();
        root.findViewById(R.id.nextText).performClick();
        idle();
        assertEquals(main.getString(R.string.not_selected), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ShadowDialog.getLatestDialog().dismiss();

        assertEquals("Obst und Gemüse", answer(main, 0));   // 3 points
        assertEquals("Getränke", answer(main, 1));          // 2 points
        answer(main, 0);                                    // 3 points
        assertTrue(current(main) instanceof TestResultFragment);
        List<String> result = texts(current(main).getView());
        assertTrue(result.toString(), result.contains("8") && result.contains("Vorbildlich"));
    }

    @Test
    public void aLetterTestShowsTheMostChosenLettersText() {
        MainActivity main = startMain();
        openTest(main, "Welcher Genießer-Typ sind Sie?");
        answer(main, 2);
        answer(main, 1);
        answer(main, 1);
        List<String> result = texts(current(main).getView());
        assertTrue(result.toString(), result.contains("B") && result.contains("Der Naschkatzen-Typ"));
        assertTrue(result.contains("Süßes ist Ihre Schwäche. Planen Sie kleine, bewusste Genussmomente ein."));
    }
}
