package de.evlator.schlankfit;

import static de.evlator.schlankfit.AppTestSupport.clickRow;
import static de.evlator.schlankfit.AppTestSupport.current;
import static de.evlator.schlankfit.AppTestSupport.idle;
import static de.evlator.schlankfit.AppTestSupport.layout;
import static de.evlator.schlankfit.AppTestSupport.startMain;
import static de.evlator.schlankfit.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import de.evlator.schlankfit.data.ActiveDiet;
import de.evlator.schlankfit.model.ActiveDietManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DietPlanTest extends AppTestSupport {

    /** The managers keep their state in static fields: each test starts without a diet. */
    @org.junit.Before
    public void noActiveDiet() {
        ActiveDietManager.del(RuntimeEnvironment.getApplication());
    }

    private static View viewWithText(View root, String text) {
        for (View v : AppTestSupport.views(root))
            if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
        return null;
    }

    @Test
    public void browseFromTileToTheMealsOfADayAndARecipe() {
        MainActivity main = startMain();
        ((View) viewWithText(main.findViewById(R.id.content_frame), "Diätplaner").getParent()).performClick();
        assertTrue(current(main) instanceof DietGroupsFragment);
        View root = current(main).getView();
        assertEquals("Diätpläne (3)", ((android.widget.TextView) root.findViewById(R.id.titleText)).getText().toString());
        ListView groups = root.findViewById(R.id.dietGroupsListView);
        clickRow(groups, "Schnelle Diäten (2)");

        assertTrue(current(main) instanceof DietGroupFragment);
        clickRow((ListView) current(main).getView().findViewById(R.id.dietGroupListview), "7-Tage-Stoffwechseldiät (7 Tage)");

        assertTrue(current(main) instanceof DietDaysFragment);
        ListView days = current(main).getView().findViewById(R.id.dietDaysListView);
        layout(days);
        List<String> dayTexts = texts(days);
        for (String day : Arrays.asList("1", "2", "3", "4", "5", "6", "7")) assertTrue(dayTexts.contains(day));
        clickRow(days, "2");

        assertTrue(current(main) instanceof RecipeFragment);
        ListView meals = current(main).getView().findViewById(R.id.dietDayListView);
        layout(meals);
        // the ad row above the meals opens nothing
        meals.performItemClick(meals.getChildAt(0), 0, meals.getItemIdAtPosition(0));
        assertTrue(current(main) instanceof RecipeFragment);
        // day 2 of diet 1: breakfast 2, morning snack 12, lunch 7, afternoon snack 13, dinner 9
        assertEquals(Arrays.asList("Vollkornbrot mit Kräuterquark", "Joghurt mit Honig", "Lachs mit Kartoffeln",
                "Gemüsesticks mit Dip", "Putenstreifen auf Blattsalat"), texts(meals).subList(1, 6));

        clickRow(meals, "Lachs mit Kartoffeln");
        assertTrue(current(main) instanceof MealFragment);
        clickRow((ListView) pressBackTo(main).getView().findViewById(R.id.dietDayListView), "Putenstreifen auf Blattsalat");
        assertTrue(current(main) instanceof MealCompactFragment);
    }

    private static android.support.v4.app.Fragment pressBackTo(MainActivity main) {
        main.onBackPressed();
        return current(main);
    }

    @Test
    public void startPauseResumeAndStopADietWithItsAlarm() {
        MainActivity main = startMain();
        openDays(main, "3-Tage-Blitzdiät (3 Tage)");
        View root = current(main).getView();
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);

        root.findViewById(R.id.bttnStartDiet).performClick();
        assertTrue(ActiveDietManager.has("2"));
        assertEquals(View.GONE, root.findViewById(R.id.bttnStartDiet).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.bttnPauseCancleDiet).getVisibility());
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        ListView days = root.findViewById(R.id.dietDaysListView);
        layout(days);
        assertEquals(View.VISIBLE, rowOfDay(days, "1").findViewById(R.id.activDay).getVisibility());
        assertEquals(View.GONE, rowOfDay(days, "2").findViewById(R.id.activDay).getVisibility());

        Button pause = root.findViewById(R.id.bttnPauseDiet);
        pause.performClick();
        assertTrue(ActiveDietManager.isPause());
        assertEquals(main.getString(R.string.resumeDiet), pause.getText().toString());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        pause.performClick();
        assertFalse(ActiveDietManager.isPause());
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());

        root.findViewById(R.id.bttnCancleDiet).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(ActiveDietManager.hasActivDiet());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertTrue(current(main) instanceof NewDietFragment);
    }

    @Test
    public void aSevenDayDietKeepsSevenDaysAndRunsThroughItsLastDay() {
        MainActivity main = startMain();
        openDays(main, "7-Tage-Stoffwechseldiät (7 Tage)");
        View root = current(main).getView();
        root.findViewById(R.id.bttnStartDiet).performClick();
        assertEquals(7, ActiveDietManager.getDays());
        clickRow((ListView) root.findViewById(R.id.dietDaysListView), "7");
        assertEquals(7, current(main).getArguments().getInt("days"));

        ActiveDiet diet = (ActiveDiet) ActiveDietManager.getActiveDiet();
        diet.setPause(true);
        setCurrentDay(diet, 6);
        assertFalse(diet.hasEnded());
        setCurrentDay(diet, 7);
        assertTrue(diet.hasEnded());
    }

    private static View rowOfDay(ListView days, String day) {
        for (int i = 0; i < days.getChildCount(); i++) {
            View row = days.getChildAt(i);
            if (row.getId() == R.id.diet_days_list_item && day.equals(row.getTag(R.id.day).toString())) return row;
        }
        throw new AssertionError("no day " + day);
    }

    private static void openDays(MainActivity main, String diet) {
        ((View) viewWithText(main.findViewById(R.id.content_frame), "Diätplaner").getParent()).performClick();
        clickRow((ListView) current(main).getView().findViewById(R.id.dietGroupsListView), "Schnelle Diäten (2)");
        clickRow((ListView) current(main).getView().findViewById(R.id.dietGroupListview), diet);
    }

    @Test
    public void theSeventhDayIsMarkedOnItsOwnRowPastTheAdMarker() {
        MainActivity main = startMain();
        ActiveDiet diet = new ActiveDiet("1", "7-Tage-Stoffwechseldiät", 7, true);
        diet.setPause(true);
        ActiveDietManager.save(main, diet);
        // paused on its seventh day (index 6)
        ActiveDietManager.getActiveDiet();
        setCurrentDay(diet, 6);
        openDays(main, "7-Tage-Stoffwechseldiät (7 Tage)");
        ListView days = current(main).getView().findViewById(R.id.dietDaysListView);
        layout(days);
        assertEquals(View.VISIBLE, rowOfDay(days, "7").findViewById(R.id.activDay).getVisibility());
        assertEquals(View.GONE, rowOfDay(days, "6").findViewById(R.id.activDay).getVisibility());
    }

    private static void setCurrentDay(ActiveDiet diet, int day) {
        try {
            java.lang.reflect.Field f = ActiveDiet.class.getDeclaredField("currentDay");
            f.setAccessible(true);
            f.setInt(diet, day);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void myDietOpensTheActiveDietOrNoDiet() {
        MainActivity main = startMain();
        AppTestSupport.clickNavChild(main, 0, 1);
        assertTrue(current(main) instanceof NoDietFragment);

        ActiveDietManager.save(main, new ActiveDiet("3", "Vegetarische Wochenenddiät", 3, false));
        AppTestSupport.clickNavChild(main, 0, 1);
        assertTrue(current(main) instanceof DietDaysFragment);
        assertEquals("3", current(main).getArguments().getString("id"));
    }


    @Test
    public void aCustomDietGetsTheChosenDaysAndIsShown() {
        MainActivity main = startMain();
        AppTestSupport.clickNavChild(main, 0, 2);
        View root = current(main).getView();
        android.widget.NumberPicker picker = root.findViewById(R.id.dietDayPicker);
        picker.setValue(2);
        String chosen = picker.getDisplayedValues() != null ? picker.getDisplayedValues()[2] : "3";
        ((android.widget.CheckBox) root.findViewById(R.id.vegeCheckBox)).setChecked(true);
        root.findViewById(R.id.bttnCreate).performClick();
        idle();
        assertTrue(current(main) instanceof DietDaysFragment);
        assertEquals("-1", ActiveDietManager.getId());
        int days = ActiveDietManager.getCustomDays().length;
        assertTrue(chosen.startsWith(String.valueOf(days)));
        for (de.evlator.schlankfit.data.Entity<?> day : ActiveDietManager.getCustomDays()) {
            for (de.evlator.schlankfit.data.Entity<?> recipe : ((de.evlator.schlankfit.data.DietDay) day).getRecipes()) {
                assertTrue(((de.evlator.schlankfit.data.Recipe) recipe).isVegetarian());
            }
        }
    }
}
