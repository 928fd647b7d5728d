/*
 * Form for adding a weight entry: a tappable date, today by default, that opens a date picker, and
 * a wheel of weights from 40.0 to 151.0 kg. year, month and day hold the chosen date; the picker
 * dialog opens with them and writes back through onDateSet. The add button builds a Weight from
 * these fields and the wheel, hands it to WeightManager.toggle, then calls the host's back
 * handling.
 */
package de.evlator.schlankfit;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import de.evlator.schlankfit.data.Entity;
import de.evlator.schlankfit.data.Weight;
import de.evlator.schlankfit.model.WeightManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WeightNewFragment extends Fragment implements DatePickerDialog.OnDateSetListener {
	private int year;
	private int month;
	private int day;
	private TextView dateTextView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		final View rootView = inflater
				.inflate(R.layout.fragment_new_weight, container, false);
		// Only the first display uses this zero-padded format; onDateSet and the saved entry write
		// day and month without padding.
		final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());	
		
		final Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		// Calendar months count from 0, so month + 1 is used whenever the date is shown or saved.
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);
		
		dateTextView = (TextView) rootView.findViewById(R.id.dateTextView);		
		dateTextView.setText(format.format(cal.getTime()));
		
		dateTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DatePickerFragment newFragment = DatePickerFragment.getInstance(year,month,day);
				newFragment.setOnDateSetListener(WeightNewFragment.this);
				newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
			}
		});		
		
		
		final List<String> weightValues = new ArrayList<String>();
		// Tenths of a kilogram, 400 to 1510, give 1111 labels, "40.0 kg" to "151.0 kg". The
		// wheel's index is the tenths minus 400.
		for(int i = 400; i <= 1510; i ++) {
			weightValues.add(String.format("%.1f kg", i/10.0f));
		}
		
		final Entity<Weight> weights[] = WeightManager.getWeights();
		final NumberPicker weightPicker = (NumberPicker) rootView.findViewById(R.id.weightListPicker);
		
		weightPicker.setMinValue(0);
		weightPicker.setMaxValue(weightValues.size()-1);
		weightPicker.setDisplayedValues(weightValues.toArray(new String[weightValues.size()]));
		if(weights.length > 0){
			Weight weight = (Weight) weights[weights.length-1];
			// The wheel starts at the last listed weight. For example, 72.5 kg gives 725 - 400 =
			// index 325.
			weightPicker.setValue((int)(weight.getWeight()*10)-400);
		} else {
			// With no weights yet, index 200 shows 60.0 kg.
			weightPicker.setValue(200);
		}
		weightPicker.setSaveFromParentEnabled(false);
		weightPicker.setSaveEnabled(true);
		weightPicker.setWrapSelectorWheel(false);
		
		Button bttnAdd = (Button) rootView.findViewById(R.id.bttnAdd);
		bttnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reverses the index mapping: index 325 gives 40 + 32.5 = 72.5 kg.
				final float weight = 40+weightPicker.getValue()/10.0f;				
				final MainActivity parent = (MainActivity) getActivity();
				// The date is saved as "d.M.yyyy" with no zero padding, for example "5.3.2020".
				WeightManager.toggle(getActivity(), new Weight(day+"."+(month+1)+"."+year, weight), false);
				parent.onBackPressed();
			}
		});	
		
		return rootView;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
		this.year = year;
		this.month = monthOfYear;
		this.day = dayOfMonth;
		
		dateTextView.setText(dayOfMonth +
	            "."+ (monthOfYear + 1) + "." + year);		
	}
}
