/*
 * Covers the profile screen and the weight log through their widgets. turn() drags a WheelView to
 * set weight, height, age, gender and target weight. The tests then read the BMI, its category,
 * the ideal-weight range, the estimated days to the target and the warnings. They also check that
 * wheel positions, and the activity level chosen on the energy tab, carry over to later visits and
 * tabs. The weight log test adds, replaces and deletes entries through the add screen and checks
 * the list WeightManager holds.
 */
package de.evlator.schlankfit;

import static de.evlator.schlankfit.AppTestSupport.current;
import static de.evlator.schlankfit.AppTestSupport.idle;
import static de.evlator.schlankfit.AppTestSupport.layout;
import static de.evlator.schlankfit.AppTestSupport.startMain;
import static de.evlator.schlankfit.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galtevo.WheelView;

import de.evlator.schlankfit.data.Weight;
import de.evlator.schlankfit.model.WeightManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileWeightTest extends AppTestSupport {

    /** Drags the wheel up by the given number of items and lets go. */
    static void turn(WheelView wheel, int items) {
        // Measures the wheel at 100 px wide with free height and lays it out so it has a size; one
        // item is taken as a seventh of that height.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 100, wheel.getMeasuredHeight());
        int itemHeight = wheel.getMeasuredHeight() / 7;
        long t = SystemClock.uptimeMillis();
        // Touches down at y 100, moves up by items × itemHeight and lets go at the same place, 20
        // ms in all; a negative count drags downward.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 100 - items * itemHeight, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 100 - items * itemHeight, 0));
    }

    private static ProfilFragment openProfile(MainActivity main) {
        AppTestSupport.clickNavGroup(main, 2);
        return (ProfilFragment) current(main);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void bmiWheelsGiveTheBmiAndCategoryAndTheDietTabEstimatesTheDays() {
        MainActivity main = startMain();
        openProfile(main);
        View bmi = main.findViewById(R.id.bmiContent);
        turn((WheelView) bmi.findViewById(R.id.weightPicker), 40);   // 80 kg
        turn((WheelView) bmi.findViewById(R.id.sizePicker), 40);     // 180 cm
        turn((WheelView) bmi.findViewById(R.id.agePicker), 30);      // 48 years
        // 80 / (1.8 × 1.8) = 80 / 3.24 ≈ 24.69, formatted to one decimal in the default locale,
        // which the shown text must match.
        assertEquals(String.format("%.1f", 80 / (1.8f * 1.8f)), text(bmi, R.id.actualBmi));
        assertEquals(main.getString(R.string.bmiCat2), text(bmi, R.id.bmiText));
        // One step on the gender wheel alone moves the category from bmiCat2 to bmiCat3; the turn
        // back restores it for the rest of the test.
        turn((WheelView) bmi.findViewById(R.id.genderPicker), 1);
        assertEquals(main.getString(R.string.bmiCat3), text(bmi, R.id.bmiText));
        turn((WheelView) bmi.findViewById(R.id.genderPicker), -1);

        ((CheckBox) bmi.findViewById(R.id.checkBox)).setChecked(true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.pregnantWarn).getVisibility());
        ((CheckBox) bmi.findViewById(R.id.checkBox)).setChecked(false);

        // shown again on the next visit
        main.onBackPressed();
        openProfile(main);
        // The wheel positions survived leaving the profile.
        assertEquals(40, ((WheelView) main.findViewById(R.id.weightPicker)).getCurrentItem());
        assertEquals(30, ((WheelView) main.findViewById(R.id.agePicker)).getCurrentItem());

        main.findViewById(R.id.BttnDiaet).performClick();
        idle();
        View diet = main.findViewById(R.id.diaetContent);
        // The range expected for the values set above.
        assertEquals("Ihr Idealgewicht liegt zwischen 65 und 81 kg.", text(diet, R.id.diaetIdealWeightText));
        turn((WheelView) diet.findViewById(R.id.idealWeightPicker), 20); // 70 kg
        // 80 -> 70 kg, male, 180 cm, 48 years, activity 1.45: 7000 kcal a kg over a 1250.5 kcal deficit
        assertTrue(text(diet, R.id.diaetTimeText), text(diet, R.id.diaetTimeText).contains("56 Tage"));
        assertEquals(View.VISIBLE, diet.findViewById(R.id.btn_new_diet).getVisibility());
        // The target drops to 60 kg, below the 65 to 81 kg range.
        turn((WheelView) diet.findViewById(R.id.idealWeightPicker), -10); // 60 kg, below the range
        assertEquals(View.VISIBLE, main.findViewById(R.id.diaetWarn).getVisibility());
        // scrolled past the warning: back in the range hides it, below the range shows it again
        android.widget.ScrollView scroll = main.findViewById(R.id.diaetScrollView);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // Guards the setup: the content must be long enough to scroll past the warning, or the
        // next two checks would not test the scrolled case.
        assertTrue(scroll.getScrollY() >= main.findViewById(R.id.diaetWarn).getHeight());
        turn((WheelView) diet.findViewById(R.id.idealWeightPicker), 10);
        assertEquals(View.GONE, main.findViewById(R.id.diaetWarn).getVisibility());
        turn((WheelView) diet.findViewById(R.id.idealWeightPicker), -10);
        assertEquals(View.VISIBLE, main.findViewById(R.id.diaetWarn).getVisibility());

        main.findViewById(R.id.bttnEnergie).performClick();
        idle();
        main.findViewById(R.id.moveChoiceHeigh).performClick();
        // The high-activity choice is saved at once as 1.85 under "move" in the "profil"
        // preferences.
        assertEquals(1.85f, main.getSharedPreferences("profil", 0).getFloat("move", 0), 0.001f);
        main.findViewById(R.id.BttnDiaet).performClick();
        idle();
        // the same 20 kg at 60 kg target with the higher activity: 1690 * 1.85 - 1200 = 1926.5
        assertTrue(text(main.findViewById(R.id.diaetContent), R.id.diaetTimeText).contains("73 Tage"));
        main.findViewById(R.id.btn_chose_diet).performClick();
        assertTrue(current(main) instanceof DietGroupsFragment);
    }

    @Test
    public void theWeightLogOpensEmptyAndTakesDeletesAndReplacesEntries() {
        MainActivity main = startMain();
        openProfile(main).getView().findViewById(R.id.btn_weight).performClick();
        assertTrue(current(main) instanceof WeightFragment);
        assertEquals(0, WeightManager.getWeights().length);

        // Months are zero-based, as DatePickerDialog.updateDate expects. In these three calls,
        // picker value v stands for 40 + v / 10 kg.
        addWeight(main, 2026, 10, 3, 755);   // 3.11.2026, 115.5 kg
        addWeight(main, 2026, 10, 1, 400);   // 1.11.2026, 80.0 kg
        addWeight(main, 2026, 10, 3, 350);   // 3.11.2026 again: 75.0 kg
        // The second entry for the same day replaced the first instead of adding one, so two
        // entries remain.
        assertEquals(2, WeightManager.getWeights().length);
        // Index 1 holds the later day even though it was entered first, so entries are kept in
        // date order.
        assertEquals("3.11.2026", ((Weight) WeightManager.getWeights()[1]).getDate());
        assertEquals(75.0f, ((Weight) WeightManager.getWeights()[1]).getWeight(), 0.01f);

        WeightFragment log = (WeightFragment) current(main);
        TextView range = log.getView().findViewById(R.id.graph_range_label);
        assertTrue(range.getText().toString(), range.getText().toString().endsWith("03"));

        log.getView().findViewById(R.id.bttnList).performClick();
        idle();
        View list = log.getView().findViewById(R.id.weightList);
        List<String> rows = texts(list);
        assertTrue(rows.contains("1.11.2026"));
        // findViewById takes the first row's delete icon; the test only checks that one of the two
        // entries goes.
        list.findViewById(R.id.weightListImage).performClick();
        list.findViewById(R.id.weightDelText).performClick();
        idle();
        assertEquals(1, WeightManager.getWeights().length);
    }

    /**
     * Starts on the log: Add opens WeightNewFragment and the date is set through the dialog's
     * positive button. bttnAdd must then lead back to the log, which the next call and the later
     * cast both rely on.
     */
    private static void addWeight(MainActivity main, int year, int month, int day, int pickerValue) {
        current(main).getView().findViewById(R.id.addEntry).performClick();
        WeightNewFragment add = (WeightNewFragment) current(main);
        add.getView().findViewById(R.id.dateTextView).performClick();
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        ((NumberPicker) add.getView().findViewById(R.id.weightListPicker)).setValue(pickerValue);
        add.getView().findViewById(R.id.bttnAdd).performClick();
        idle();
    }
}
