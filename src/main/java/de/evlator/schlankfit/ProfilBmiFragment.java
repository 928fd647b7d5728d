/*
 * Shows a body-mass-index calculator driven by four wheel pickers (weight, height, gender, age)
 * and a pregnancy checkbox, and keeps every choice in the "profil" shared preferences.
 * onCreateView inflates the layout, restores the checkbox, builds the value lists and creates each
 * wheel through creatNumberPicker, which restores the saved position and attaches a listener that
 * calls calcBmi when scrolling ends. calcBmi reads all four wheels, writes their positions and
 * parsed values back to the preferences, then shows the index and a category text. The pregnancy
 * warning slides in and out by animating the content below it.
 */
package de.evlator.schlankfit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtevo.OnWheelScrollListener;
import com.galtevo.WheelView;

import java.util.ArrayList;

public class ProfilBmiFragment extends Fragment {

	private View rootView;

	private View bmiRelativeLayout, pregnantWarn, bmiContent;
	private TextView actualBmi, bmiText;
	private CheckBox pregnant;
	private WheelView weightPicker, sizePicker, agePicker, genderPicker;
	private ScrollView bmiScrollView;
	/**
	 * Entries like "40 kg" or "140 cm"; a wheel position indexes straight into these lists, and
	 * calcBmi reads the number back from the text before the first space.
	 */
	private ArrayList<String> sizeValues;
	private ArrayList<String> weightValues;
	/**
	 * Index 0 is male and 1 is female; the diet fragment reads the stored position with this same
	 * meaning.
	 */
	private String[] genderValues;
	private Activity activity;

	/**
	 * The diet fragment reads the keys declared here, so renaming a value breaks what it reads
	 * back.
	 */
	public static final String PREF_PROFIL = "profil";
	public static final String PROFIL_SIZE = "size";
	public static final String PROFIL_SIZE_POS = "size_pos";
	public static final String PROFIL_WEIGHT = "weight";
	public static final String PROFIL_WEIGHT_POS = "weight_pos";
	public static final String PROFIL_AGE_POS = "age";
	public static final String PROFIL_PREGNANT = "pregnent";
	public static final String PROFIL_GENDER = "gender";
	public static final String PROFIL_GENDER_POS = PROFIL_GENDER + "_pos";

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		activity = getActivity();

		rootView = inflater.inflate(R.layout.fragment_profil_bmi, container, false);
		bmiScrollView = (ScrollView) rootView.findViewById(R.id.bmiScrollView);
		bmiRelativeLayout = rootView.findViewById(R.id.bmiRelativeLayout);
		pregnantWarn = rootView.findViewById(R.id.pregnantWarn);
		bmiContent = rootView.findViewById(R.id.bmiContent);

		pregnant = (CheckBox) rootView.findViewById(R.id.checkBox);
		// A missing key reads as unchecked. setChecked runs before the listener is attached, so
		// restoring the state does not fire it.
		pregnant.setChecked(activity.getSharedPreferences(PREF_PROFIL, Context.MODE_PRIVATE).getBoolean(PROFIL_PREGNANT, false));
		pregnant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					showPregnantWarn(true);
					// Checking stores true, and unchecking removes the key so that a missing key
					// and unchecked mean the same thing.
					activity.getSharedPreferences(PREF_PROFIL, Context.MODE_PRIVATE).edit().putBoolean(PROFIL_PREGNANT, true).commit();
				} else {
					hidePregnantWarn();
					activity.getSharedPreferences(PREF_PROFIL, Context.MODE_PRIVATE).edit().remove(PROFIL_PREGNANT).commit();
				}
			}
		});

		// On restore the warning is shown without the slide animation.
		if(pregnant.isChecked()){
			showPregnantWarn(false);
		}

		Resources res = getResources();

		weightValues = new ArrayList<String>();
		// Covers 40 to 150 kg, 111 entries, so position p means 40 + p kg.
		for (int i = 40; i < 151; i++) {
			weightValues.add(i + " kg");
		}
		sizeValues = new ArrayList<String>();
		// Covers 140 to 209 cm, 70 entries, so position p means 140 + p cm.
		for (int i = 140; i < 210; i++) {
			sizeValues.add(i + " cm");
		}
		genderValues = new String[2];
		genderValues[0] = res.getString(R.string.male);
		genderValues[1] = res.getString(R.string.female);

		// All four wheels and both text views must exist before calcBmi runs, because it reads
		// every one of them.
		weightPicker = creatNumberPicker(R.id.weightPicker, 0, weightValues.size() - 1, 0, weightValues.toArray(new String[weightValues.size()]), PROFIL_WEIGHT_POS);
		sizePicker = creatNumberPicker(R.id.sizePicker, 0, sizeValues.size() - 1, 0, sizeValues.toArray(new String[sizeValues.size()]), PROFIL_SIZE_POS);
		genderPicker = creatNumberPicker(R.id.genderPicker, 0, genderValues.length-1, 1, genderValues, PROFIL_GENDER_POS);
		// The age wheel shows 18 to 99 from a numeric adapter; only its position is stored, so
		// position 0 is 18 years.
		agePicker = creatNumberPicker(R.id.agePicker, 18, 99, 18, null, PROFIL_AGE_POS);

		actualBmi = (TextView) rootView.findViewById(R.id.actualBmi);
		bmiText = (TextView) rootView.findViewById(R.id.bmiText);

		calcBmi();

		return rootView;
	}

	/**
	 * liefert ein WeelView
	 * 
	 * @param id
	 *            die View Id
	 * @param min
	 *            der kleinste Wert
	 * @param max
	 *            der größte Wert
	 * @param defPos
	 *            default position
	 * @param values
	 *            Werte
	 * @param pref_string
	 *            shared pref bezeichner
	 * @return WheelView das gewünschte WheelView
	 */
	private WheelView creatNumberPicker(int id, int min, int max, int defPos, String[] values, String pref_string) {

		WheelView wheeleView = (WheelView) rootView.findViewById(id);
		if (values == null) {
			// No value array means a numeric wheel whose labels are zero-padded to two digits.
			wheeleView.setViewAdapter(new NumericWheelAdapter(min, max, "%02d"));
		} else {
			wheeleView.setViewAdapter(new ArrayWheelAdapter<String>(values));
		}
		wheeleView.setVisibleItems(7);
		// A saved position is restored; a missing key gives -1 and the wheel starts at position 0.
		int data = loadData(pref_string);
		if(data > -1){
			wheeleView.setCurrentItem(data);
		} else {
			wheeleView.setCurrentItem(0);
		}
		wheeleView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Every finished scroll on any wheel saves the whole profile again and refreshes
				// the index.
				calcBmi();
			}
		});

		return wheeleView;
	}

	/**
	 * Macht Berechnungen für den BMI
	 */
	private void calcBmi() {
		
		//Gewicht auslesen und speichern
		int weightValue = weightPicker.getCurrentItem();
		String weightText = weightValues.get(weightValue);
		// The number is the text before the first space, so "72 kg" gives 72.
		int weight = Integer.parseInt(weightText.subSequence(0, weightText.indexOf(" ")).toString());
		// Both position and value are stored: the positions restore the wheels, the values feed
		// the diet fragment. Because onCreateView also calls this, first opening the screen writes
		// the first entries (40 kg, 140 cm, male, age position 0).
		saveData(PROFIL_WEIGHT_POS, weightValue);
		saveData(PROFIL_WEIGHT, weight);
		
		//Grösse auslesen und speichern
		int sizeValue = sizePicker.getCurrentItem();
		String sizeText = sizeValues.get(sizeValue);
		int size = Integer.parseInt(sizeText.subSequence(0, sizeText.indexOf(" ")).toString());
		saveData(PROFIL_SIZE_POS, sizeValue);
		saveData(PROFIL_SIZE, size);
		
		//Gender auslesen und speichern
		int genderValue = genderPicker.getCurrentItem();
		String gender = genderValues[genderValue];
		saveData(PROFIL_GENDER_POS, genderValue);
		
		//alter auslesen und speichern
		int age = agePicker.getCurrentItem();
		// Stored as a wheel position, not as years; readers add 18.
		saveData(PROFIL_AGE_POS, age);
		
		
		//bmi berechnen
		float sizeMeter = (size / 100f);
		// Weight divided by height in metres squared: 70 kg and 175 cm give 70 / 3.0625 = 22.86,
		// shown as "22.9" with the device's decimal separator.
		float bmi = weight / (sizeMeter * sizeMeter);
		actualBmi.setText(String.format("%.1f", bmi));

		Resources res = getResources();

		// The category set is chosen by comparing the picked label with the localized gender
		// strings; if neither matches, bmiText keeps its previous text.
		if (res.getString(R.string.male).equals(gender)) {
			if ((0 >= bmi || bmi <= 19.9)) {
				bmiText.setText(res.getString(R.string.bmiCat1));
			} else if ((20 >= bmi || bmi <= 24.9)) {
				bmiText.setText(res.getString(R.string.bmiCat2));
			} else if ((25 >= bmi || bmi <= 29.9)) {
				bmiText.setText(res.getString(R.string.bmiCat3));
			} else if ((30 >= bmi || bmi <= 39.9)) {
				bmiText.setText(res.getString(R.string.bmiCat4));
			} else if ((40 >= bmi) || bmi <= 100) {
				bmiText.setText(res.getString(R.string.bmiCat5));
			}
		} else if (res.getString(R.string.female).equals(gender)) {
			if ((0 >= bmi || bmi <= 18.9)) {
				bmiText.setText(res.getString(R.string.bmiCat1));
			} else if ((19 >= bmi || bmi <= 23.9)) {
				bmiText.setText(res.getString(R.string.bmiCat2));
			} else if ((24 >= bmi || bmi <= 29.9)) {
				bmiText.setText(res.getString(R.string.bmiCat3));
			} else if ((30 >= bmi || bmi <= 39.9)) {
				bmiText.setText(res.getString(R.string.bmiCat4));
			} else if ((40 >= bmi) || bmi <= 100) {
				bmiText.setText(res.getString(R.string.bmiCat5));
			}
		}

	}

	/**
	 * Speichert Werte in den SharedPref
	 * 
	 * @param name
	 *            bezeichner des Wertest
	 * @param val
	 *            der Wert der Gespeichert werden soll
	 */
	private void saveData(String name, int val) {
		// commit writes synchronously, once for each call.
		activity.getSharedPreferences(PREF_PROFIL, Context.MODE_PRIVATE).edit().putInt(name, val).commit();
	}

	/**
	 * liest einen Wert aus den SharedPref
	 * 
	 * @param val
	 *            der bezeichner des Wertes
	 * @return Wert aus SharedPref
	 */
	private int loadData(String val) {
		// Returns -1 when the key is missing, which callers treat as no saved value.
		return activity.getSharedPreferences(PREF_PROFIL, Context.MODE_PRIVATE).getInt(val, -1);
	}

	/**
	 * Both adapters only swap the item layout of the library adapters for item_datetime.
	 */
	class NumericWheelAdapter extends com.galtevo.NumericWheelAdapter {

		public NumericWheelAdapter(int minValue, int maxValue, String format) {
			super(minValue, maxValue, format);

			setItemResource(R.layout.item_datetime);
		}
	}

	class ArrayWheelAdapter<T> extends com.galtevo.ArrayWheelAdapter<T> {

		public ArrayWheelAdapter(T... objects) {
			super(objects);

			setItemResource(R.layout.item_datetime);
		}
	}

	/**
	 * zeigt den Schwanger Warnhiweis an
	 */
	private void showPregnantWarn(boolean scroll) {
		// Scrolls to the top first, so the warning appears where the user can see it.
		bmiScrollView.fullScroll(ScrollView.FOCUS_UP);

		if (pregnantWarn.getVisibility() != View.VISIBLE) {

			if(scroll){
				// The height is only known after the warning is laid out, so the animation starts
				// in the first layout pass and the listener removes itself so it fires once.
				pregnantWarn.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
						pregnantWarn.removeOnLayoutChangeListener(this);

						// top - bottom is minus the warning's height, so the content starts that
						// far up, over the new warning, and slides down into place in 300 ms.
						TranslateAnimation a = new TranslateAnimation(0, 0, top - bottom, 0);
						a.setDuration(300);
						bmiContent.startAnimation(a);
					}
				});
			}
			
			pregnantWarn.setVisibility(View.VISIBLE);
		}
	}

	private void hidePregnentWarnAfterChangeTab() {
	}

	/**
	 * versteckt den Schwanger Warnhiweis
	 */
	private void hidePregnantWarn() {
		// Does nothing if the warning is already hidden or carries an animation.
		if (pregnantWarn.getVisibility() == View.VISIBLE && pregnantWarn.getAnimation() == null) {
			// If the view is scrolled at least the warning's height, y is zero or more and the
			// warning is off screen, so it is hidden at once without animating.
			int y = -pregnantWarn.getHeight() + bmiScrollView.getScrollY();
			if(y >= 0) {
				pregnantWarn.setVisibility(View.GONE);
			} else {
				// Otherwise the content slides up by |y| pixels, and the warning is only set GONE
				// after the animation ends.
				TranslateAnimation a = new TranslateAnimation(0, 0, 0, y);
				a.setDuration(300);
				a.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The visibility change is posted to the view's queue, so it runs after
						// the animation callback returns.
						pregnantWarn.post(new Runnable() {
							@Override
							public void run() {
								pregnantWarn.setVisibility(View.GONE);
							}
						});
					}
				});
				bmiContent.startAnimation(a);
			}
		}
	}
}
