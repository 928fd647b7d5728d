/*
 * Form for creating a custom diet: a day picker from 1 to 21, a vegetarian checkbox and a create
 * button. If ActiveDietManager reports an active diet, a yes/no dialog must be confirmed first.
 * Creating the diet calls ActiveDietManager.createCustomDiet, then opens DietDaysFragment with the
 * id and title that the manager reports afterwards. The host activity is sent a page-view event on
 * each view creation.
 */
package de.evlator.schlankfit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import de.evlator.schlankfit.model.ActiveDietManager;

import java.util.ArrayList;
import java.util.List;

public class NewDietFragment extends Fragment {
    /**
     * The labels are "1 Tag", then "2 Tage" up to "21 Tage". Picker index i shows entry i, which
     * stands for i + 1 days.
     */
    private List<String> dietDayValues;
    private NumberPicker dietDayPicker;

    public NewDietFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_new_diet, container, false);

        TextView titleText = (TextView) rootView.findViewById(R.id.titleText);
        titleText.setText(R.string.newDiet);

        dietDayValues = new ArrayList<>();
        dietDayValues.add("1 Tag");

        for (int t = 2; t <= 21; t++)
            dietDayValues.add(t + " Tage");

        dietDayPicker = (NumberPicker) rootView.findViewById(R.id.dietDayPicker);
        // The picker's values 0 to 20 index dietDayValues. With wrapping off, the wheel stops at
        // 21 instead of cycling back to 1.
        dietDayPicker.setMinValue(0);
        dietDayPicker.setMaxValue(dietDayValues.size() - 1);
        dietDayPicker.setDisplayedValues(dietDayValues.toArray(new String[dietDayValues.size()]));
        // The picker's state is left out when its parent hierarchy saves and restores state.
        dietDayPicker.setSaveFromParentEnabled(false);
        dietDayPicker.setSaveEnabled(true);
        dietDayPicker.setWrapSelectorWheel(false);

        final CheckBox vegCheckBox = (CheckBox) rootView.findViewById(R.id.vegeCheckBox);

        Button btnCreate = (Button) rootView.findViewById(R.id.bttnCreate);
        btnCreate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (ActiveDietManager.hasActivDiet()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // Yes creates the diet. No closes the dialog and changes nothing.
                    builder.setMessage(R.string.diet_start_warn).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            createDiet();
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //Do Nothing
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    createDiet();
                }
            }

            private void createDiet() {
                // The day count is parsed from the label text before the first space. For example,
                // "14 Tage" gives 14.
                String dietDayValue = dietDayValues.get(dietDayPicker.getValue());
                int days = Integer.parseInt(dietDayValue.subSequence(0, dietDayValue.indexOf(" ")).toString());

                // This must run before getId and getTitle below, because both are read from the
                // manager once the diet has been created.
                ActiveDietManager.createCustomDiet(getActivity(), days, vegCheckBox.isChecked());

                Bundle arguments = new Bundle();
                arguments.putString("id", ActiveDietManager.getId());
                arguments.putString("title", ActiveDietManager.getTitle());

                Fragment fragobj = new DietDaysFragment();
                fragobj.setArguments(arguments);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragobj, "dietDays").addToBackStack("dietDays").commit();
            }
        });

        ((MainActivity) getActivity()).trackPageView("NewDiet", null);

        return rootView;
    }

}
