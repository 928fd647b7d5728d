package de.evlator.schlankfit;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A date picker dialog, opened on the given date (month 0-11), that hands the chosen date to its
 * listener.
 */
public class DatePickerFragment extends DialogFragment {

	private DatePickerDialog.OnDateSetListener listener;

	public DatePickerFragment() {
	}

	public static DatePickerFragment getInstance(int year, int month, int day) {
		DatePickerFragment fragment = new DatePickerFragment();
		Bundle args = new Bundle();
		args.putInt("year", year);
		args.putInt("month", month);
		args.putInt("day", day);
		fragment.setArguments(args);
		return fragment;
	}

	public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		return new DatePickerDialog(getActivity(), listener, args.getInt("year"), args.getInt("month"), args.getInt("day"));
	}
}
