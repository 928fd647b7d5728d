/*
 * Shows a target-weight picker, the healthy weight range and an estimated diet length, built from
 * the profile that the BMI fragment stores in the same "profil" preferences. onCreateView fills
 * the wheel, then setIdealWeightText sets gender and minWeight, which setDiaetTime and the wheel
 * listener both need, so that call must come first. When scrolling ends, the chosen position is
 * saved, the estimate is refreshed and a warning is shown or hidden depending on whether the
 * target is below minWeight. The warnHidden flag and the weight_warn key track the warning across
 * rebuilds.
 */
package de.evlator.schlankfit;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtevo.OnWheelScrollListener;
import com.galtevo.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProfilDiaetFragment extends Fragment {

	private Resources res;
	private Button btnChoseDiet = null;
	private Button btnNewDiet = null;
	private WheelView wheel;
	private List<String> weightValues;
	private int minWeight;
	private TextView diaetIdealWeightText;
	private TextView diaetTimeText;
	private View diaetWarn;
	private ScrollView diaetScrollView;
	private Activity activity;
	private View diaetRelativeLayout, diaetContent;
	/**
	 * Gender position from the profile (0 man, 1 woman, -1 if never saved); set in
	 * setIdealWeightText and read by setDiaetTime.
	 */
	private int gender;
	/**
	 * True while the warning is hidden; showDiaetWarn sets it false and hideDiaetWarn sets it
	 * true.
	 */
	private boolean warnHidden;

	/**
	 * BMI limits of the healthy range; setIdealWeightText turns them into kilograms for the stored
	 * height.
	 */
	public static final float IDEAL_MAX_BMI_MALE = 24.9f;
	public static final float IDEAL_MIN_BMI_MALE = 20f;
	public static final float IDEAL_MAX_BMI_FEMALE = 23.9f;
	public static final float IDEAL_MIN_BMI_FEMALE = 19f;
	public static final String PREF_PROFIL = "profil";
	public static final String PROFIL_IDEAL_WEIGHT_POS = "ideal_weight_pos";
	public static final String PROFIL_WEIGHT_WARN = "weight_warn";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		res = getResources();
		View rootView = inflater.inflate(R.layout.fragment_profil_diaet, container, false);
		diaetScrollView = (ScrollView) rootView.findViewById(R.id.diaetScrollView);
		diaetRelativeLayout = rootView.findViewById(R.id.diaetRelativeLayout);
		diaetWarn = rootView.findViewById(R.id.diaetWarn);
		diaetContent = rootView.findViewById(R.id.diaetContent);
		diaetIdealWeightText = (TextView) rootView.findViewById(R.id.diaetIdealWeightText);
		diaetTimeText = (TextView) rootView.findViewById(R.id.diaetTimeText);

		weightValues = new ArrayList<String>();
		// Covers 50 to 100 kg, 51 entries, so position p means 50 + p kg.
		for (int i = 50; i <= 100; i++) {
			weightValues.add(i + " kg");
		}
		CharSequence[] wv = new CharSequence[weightValues.size()];
		int i = 0;
		for (String string : weightValues) {
			wv[i] = string;
			i++;
		}
		wheel = (WheelView) rootView.findViewById(R.id.idealWeightPicker);
		wheel.setViewAdapter(new ArrayWheelAdapter<CharSequence>(wv));
		wheel.setVisibleItems(7);
		// A missing key gives -1 and the wheel starts at position 0 (50 kg).
		int data = loadData(PROFIL_IDEAL_WEIGHT_POS);
		if(data > -1){
			wheel.setCurrentItem(data);
		} else {
			wheel.setCurrentItem(0);
		}
		wheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				int weightValue = wheel.getCurrentItem();
				String value = weightValues.get(weightValue);
				int weight = Integer.parseInt(value.subSequence(0, value.indexOf(" ")).toString());
				saveData(PROFIL_IDEAL_WEIGHT_POS, weightValue);
				setDiaetTime();

				// The warning toggles only when the target crosses minWeight. showDiaetWarn has
				// already set warnHidden to false, so the stored value is false; a missing key is
				// read as hidden.
				if(weight < minWeight && warnHidden) {
					showDiaetWarn(true);
					activity.getSharedPreferences(PREF_PROFIL, Context.MODE_PRIVATE).edit().putBoolean(PROFIL_WEIGHT_WARN, warnHidden).commit();
				} else if(weight >= minWeight && !warnHidden) {
					hideDiaetWarn();
					activity.getSharedPreferences(PREF_PROFIL, Context.MODE_PRIVATE).edit().remove(PROFIL_WEIGHT_WARN).commit();
				}
			}
		});

		// The buttons must be found before setDiaetTime runs, because it sets their visibility.
		btnChoseDiet = (Button) rootView.findViewById(R.id.btn_chose_diet);
		btnChoseDiet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadFragment(new DietGroupsFragment(), "dietGroups");
			}
		});
		btnNewDiet = (Button) rootView.findViewById(R.id.btn_new_diet);
		btnNewDiet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadFragment(new NewDietFragment(), "newDiet");
			}
		});

		setIdealWeightText();
		setDiaetTime();

		// The key is only ever stored as false and is removed on hiding, so the default true means
		// no warning was pending.
		warnHidden = activity.getSharedPreferences(PREF_PROFIL, Context.MODE_PRIVATE).getBoolean(PROFIL_WEIGHT_WARN, true);

		int weightValue = wheel.getCurrentItem();
		String value = weightValues.get(weightValue);
		int weight = Integer.parseInt(value.subSequence(0, value.indexOf(" ")).toString());

		// The warning comes back without animation if it was pending or the restored target is
		// below the range.
		if(!warnHidden || weight < minWeight) {
			showDiaetWarn(false);
		}

		return rootView;
	}

	/**
	 * Lädt ein gewünschtes Fragment
	 *
	 * @param fragobj
	 *            das Wunschfragment
	 * @param title
	 *            Titel des Wunschfragments
	 */
	private void loadFragment(Fragment fragobj, String title) {
		// Replaces the content frame and adds the step to the back stack under the same tag, so
		// Back returns here.
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragobj, title).addToBackStack(title).commit();
	}

	/**
	 * class für die Anzeige der Werte
	 */
	class ArrayWheelAdapter<T> extends com.galtevo.ArrayWheelAdapter<T> {

		public ArrayWheelAdapter(T... objects) {
			super(objects);

			setItemResource(R.layout.item_datetime);
		}
	}

	/**
	 * Speichert Werte in den SharedPref
	 *
	 * @param name
	 *            bezeichner des Wertes
	 * @param val
	 *            der Wert der Gespeichert werden soll
	 */
	private void saveData(String name, int val) {
		activity.getSharedPreferences(PREF_PROFIL, Context.MODE_PRIVATE).edit().putInt(name, val).commit();
	}

	/**
	 * liest einen Wert aus den SharedPref
	 *
	 * @param val
	 *            der bezeichner des Wertes
	 * @return int der eigentliche Wert
	 */
	private int loadData(String val) {
		return activity.getSharedPreferences(PREF_PROFIL, Context.MODE_PRIVATE).getInt(val, -1);
	}

	/**
	 * Setzt das Idealgewicht Text
	 */
	private void setIdealWeightText() {
		// Stored height in cm converted to metres; a missing value gives -1 / 100.
		float height = loadData(ProfilBmiFragment.PROFIL_SIZE) / 100f;
		int maxWeight;
		gender = loadData(ProfilBmiFragment.PROFIL_GENDER_POS);
		float maxBmi = -1;
		float minBmi = -1;

		// An unknown gender leaves both limits at -1.
		if(gender == 0) { // man
			minBmi = IDEAL_MIN_BMI_MALE;
			maxBmi = IDEAL_MAX_BMI_MALE;
		} else if(gender == 1) { // woman
			minBmi = IDEAL_MIN_BMI_FEMALE;
			maxBmi = IDEAL_MAX_BMI_FEMALE;
		}

		// For 175 cm and a man: 3.0625 × 20 = 61.25, rounded to 61, and 3.0625 × 24.9 = 76.26,
		// rounded to 76, so the text reads 61 to 76 kg.
		minWeight = Math.round(height * height * minBmi);
		maxWeight = Math.round(height * height * maxBmi);

		// The bold tags are rendered by Html.fromHtml further down.
		String from = "<b>" + minWeight + "</b>";
		String to = "<b>" + maxWeight + " kg</b>";
		String text = String.format(res.getString(R.string.diaetIdealgewicht), from, to);
		diaetIdealWeightText.setText(Html.fromHtml(text));
	}

	/**
	 * Setzt die Diät Dauer Text
	 */
	private void setDiaetTime() {
		int weight = loadData(ProfilBmiFragment.PROFIL_WEIGHT);
		int height = loadData(ProfilBmiFragment.PROFIL_SIZE);
		// The profile keeps the age wheel's position; its first item is 18 years.
		int age = loadData(ProfilBmiFragment.PROFIL_AGE_POS) + 18;
		float move = activity.getSharedPreferences(PREF_PROFIL, Context.MODE_PRIVATE).getFloat(ProfilEnergieFragment.PROFIL_MOVE, ProfilEnergieFragment.MOVE_NIEDRIG);
		int sport = activity.getSharedPreferences(PREF_PROFIL, Context.MODE_PRIVATE).getInt(ProfilEnergieFragment.PROFIL_SPORT, ProfilEnergieFragment.SPORTS_KEINEN);

		int weightValue = wheel.getCurrentItem();
		String value = weightValues.get(weightValue);
		int idealWeight = Integer.parseInt(value.subSequence(0, value.indexOf(" ")).toString());

		// Basal need from weight, height and age, with +5 for men and -161 for women; e.g. 70 kg,
		// 175 cm, 30 years, man: 700 + 1093.75 - 150 + 5 = 1648.75. An unknown gender leaves 0.
		double grundbedarf = 0;
		if(gender == 0) { // man
			grundbedarf = (10 * weight) + (6.25 * height) - (5 * age) + 5;
		} else if(gender == 1) { // woman
			grundbedarf = (10 * weight) + (6.25 * height) - (5 * age) - 161;
		}
		// Need = basal × activity factor plus the sport value, and the deficit is that need minus
		// 1200.
		double bedarf = (grundbedarf * move) + (sport);
		double defizit = bedarf - 1200;
		double days = 0f;
		String daysString = String.format(Locale.getDefault(), "<b>%.0f Tage</b>", days);

		if(idealWeight < weight) {
			// The integer difference times 7000 is divided by the daily deficit. With a factor of
			// 1.2 and no sport the example gives 1978.5 - 1200 = 778.5, and 70 → 65 kg gives 35000
			// / 778.5 = 45 days. A target at or above the current weight keeps 0 days.
			days = (weight * 1000 - idealWeight * 1000) * 7 / defizit;
			daysString = String.format(Locale.getDefault(), "<b>%.0f Tage</b>", days);
		}

		String text = String.format(res.getString(R.string.diaetSchaetzung), daysString);

		// Under one day (no loss needed, or a deficit of zero or less giving a negative result)
		// hides both diet buttons.
		if(days < 1) {
			btnChoseDiet.setVisibility(View.GONE);
			btnNewDiet.setVisibility(View.GONE);
		} else {
			btnChoseDiet.setVisibility(View.VISIBLE);
			btnNewDiet.setVisibility(View.VISIBLE);
		}

		// Estimates over 90 days get an extra note.
		if(days > 90) {
			text += "<br><br>" + res.getString(R.string.bmiOver90);
		}

		diaetTimeText.setText(Html.fromHtml(text));
	}

	/**
	 * Zeigt einen Hinweis an wenn das Idealgewicht unter dem BMI MIN liegt
	 */
	private void showDiaetWarn(boolean scroll) {
		// Scrolls to the top so the warning appearing above the content is visible.
		diaetScrollView.fullScroll(ScrollView.FOCUS_UP);

		if (diaetWarn.getVisibility() != View.VISIBLE) {

			if(scroll){
				diaetWarn.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
						// Runs once, on the first layout after the warning becomes visible, and
						// slides the content down from the warning's height (top - bottom) to 0 in
						// 300 ms.
						diaetWarn.removeOnLayoutChangeListener(this);

						TranslateAnimation a = new TranslateAnimation(0, 0, top - bottom, 0);
						a.setDuration(300);
						diaetContent.startAnimation(a);
					}
				});
			}

			diaetWarn.setVisibility(View.VISIBLE);
		}

		warnHidden = false;
	}

	/**
	 * Versteckt den Hinweis, sofern sichtbar mit einer Translate Animation
	 */
	private void hideDiaetWarn() {
		// Skipped when the warning is hidden already or carries an animation; warnHidden is still
		// set true below.
		if (diaetWarn.getVisibility() == View.VISIBLE && diaetWarn.getAnimation() == null) {
			// At a scroll offset of at least the warning's height, y ≥ 0 and the warning is just
			// removed; otherwise the content slides up by |y| and the warning goes away after the
			// animation.
			int y = -diaetWarn.getHeight() + diaetScrollView.getScrollY();
			if(y >= 0) {
				diaetWarn.setVisibility(View.GONE);
				warnHidden = true;
				return;
			} else {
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
						// Posted so the visibility change runs after the animation callback
						// returns.
						diaetWarn.post(new Runnable() {
							@Override
							public void run() {
								diaetWarn.setVisibility(View.GONE);
							}
						});
					}
				});
				diaetContent.startAnimation(a);
			}
		}

		warnHidden = true;
	}
}
