/*
 * Drives the two personality tests through their screens. openTest picks a test from the menu,
 * answer clicks an option on the pager's current page and closes any info dialog it raised, and
 * quickSwipe feeds the pager's listener a drag that ends where it began. The points test and the
 * letter test are answered through to their result fragment. Two further tests build a question
 * page or a result fragment straight from arguments, to check quote stripping and the
 * letter-to-text mapping.
 */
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
public class PersonalityTestTest extends AppTestSupport {

    /**
     * Opens navigation group 4 and requires exactly these two titles in this order. It clicks each
     * TextView whose text equals the title, and fails unless the questions fragment is then
     * current.
     */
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
        // The adapter keeps the page fragments it created, so the current item's own view is the
        // one searched.
        View page = adapter.getRegisteredFragment(pager.getCurrentItem()).getView();
        ViewGroup options = page.findViewById(R.id.questionLayout);
        // Remembered so that a dialog left over from earlier is not taken for the one this click
        // raises.
        Dialog before = ShadowDialog.getLatestDialog();
        // Child 0 of questionLayout is not an option, so option 0 is child 1.
        options.getChildAt(option + 1).performClick();
        idle();
        Dialog info = ShadowDialog.getLatestDialog();
        // Only a new dialog that is showing counts; its OK button closes it, and idle() runs what
        // that close posted before the next answer.
        if (info != null && info != before && info.isShowing()) {
            String title = ((TextView) info.findViewById(R.id.dialog_title)).getText().toString();
            info.findViewById(R.id.dialog_button_ok).performClick();
            idle();
            return title;
        }
        return null;
    }

    /** A swipe that lets go on the same page, as the pager reports it. */
    private static ViewPager quickSwipe(MainActivity main) throws ReflectiveOperationException {
        ViewPager pager = current(main).getView().findViewById(R.id.testPager);
        // ViewPager keeps its page-change listener in a private field, read here by reflection.
        // The two state calls reach the app's listener directly, with no page change between them.
        java.lang.reflect.Field field = ViewPager.class.getDeclaredField("mOnPageChangeListener");
        field.setAccessible(true);
        ViewPager.OnPageChangeListener listener = (ViewPager.OnPageChangeListener) field.get(pager);
        listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        idle();
        return pager;
    }

    @Test
    public void aPointsTestAddsUpTheAnswersAndShowsTheirRangeWithTheInfoOnTheWay() throws Exception {
        MainActivity main = startMain();
        openTest(main, "Wie gesund essen Sie?");
        View root = current(main).getView();
        // Pressing Next before any answer must show the not-selected message instead of moving on.
        root.findViewById(R.id.nextText).performClick();
        idle();
        assertEquals(main.getString(R.string.not_selected), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // The first two answers each raise a note titled after the topic. The points add up to 3 +
        // 2 + 3 = 8, which the result must show with its range text.
        assertEquals("Obst und Gemüse", answer(main, 0));   // 3 points
        assertEquals("Getränke", answer(main, 1));          // 2 points
        answer(main, 0);                                    // 3 points
        // The third answer leads straight to the result fragment.
        assertTrue(current(main) instanceof TestResultFragment);
        List<String> result = texts(current(main).getView());
        assertTrue(result.toString(), result.contains("8") && result.contains("Vorbildlich"));

        // back on the answered last question, a quick swipe shows its note again, then the result
        main.onBackPressed();
        quickSwipe(main);
        assertEquals("Fertiggerichte", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        assertTrue(current(main) instanceof TestResultFragment);
    }

    @Test
    public void aQuickSwipeOnTheNextUnansweredQuestionAsksForAnAnswer() throws Exception {
        MainActivity main = startMain();
        openTest(main, "Wie gesund essen Sie?");
        answer(main, 0);
        ViewPager pager = quickSwipe(main);
        // The first answer moved the pager to item 1; the swipe leaves it on that unanswered page,
        // so the message appears.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(main.getString(R.string.not_selected), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void quotedOptionsLoseTheirQuotesWhicheverTheForm() {
        MainActivity main = startMain();
        // One option is quoted with HTML entities and the other is a lone quote character. Both
        // forms must be stripped, the second down to an empty string.
        TestQuestionsPageFragment page = TestQuestionsPageFragment.newInstance(0, "Frage", new String[] {"&quot;Ja&quot;", "\""}, -1, new String[] {"1", "0"});
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, page).commit();
        List<String> options = texts(current(main).getView().findViewById(R.id.questionLayout));
        assertTrue(options.toString(), options.contains("Ja") && options.contains(""));
    }

    @Test
    public void eachLetterGetsItsOwnResultWhateverTheMapsOrder() {
        MainActivity main = startMain();
        // a map read back from the arguments may list the letters in any order
        java.util.LinkedHashMap<String[], String> results = new java.util.LinkedHashMap<>();
        // The keys go in as C, A, B. With selected_letters 3, 0, 0 the expected letter is A, so a
        // lookup that took the first map entry would show the Herzhaft text that the assertion
        // rules out.
        results.put(new String[] {"C"}, "Der Herzhaft-Typ");
        results.put(new String[] {"A"}, "Der Frische-Typ");
        results.put(new String[] {"B"}, "Der Naschkatzen-Typ");
        android.os.Bundle args = new android.os.Bundle();
        args.putString("title", "Welcher Genießer-Typ sind Sie?");
        args.putSerializable("results", results);
        args.putIntArray("selected_letters", new int[] {3, 0, 0});
        TestResultFragment result = new TestResultFragment();
        result.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, result).commit();
        List<String> shown = texts(current(main).getView());
        assertTrue(shown.toString(), shown.contains("A") && shown.contains("Der Frische-Typ") && !shown.contains("Der Herzhaft-Typ"));
    }

    @Test
    public void aLetterTestShowsTheMostChosenLettersText() {
        MainActivity main = startMain();
        openTest(main, "Welcher Genießer-Typ sind Sie?");
        // Option 0 is A, so options 2, 1, 1 choose C once and B twice; B, chosen most, decides the
        // text.
        answer(main, 2);
        answer(main, 1);
        answer(main, 1);
        List<String> result = texts(current(main).getView());
        assertTrue(result.toString(), result.contains("B") && result.contains("Der Naschkatzen-Typ"));
        assertTrue(result.contains("Süßes ist Ihre Schwäche. Planen Sie kleine, bewusste Genussmomente ein."));
    }
}
