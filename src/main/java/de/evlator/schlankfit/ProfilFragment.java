/*
 * Hosts the profile screen. Three tab buttons swap a child screen into the profil_content frame,
 * and a separate weight button opens the weight screen full-size in content_frame. The selected
 * tab is marked by painting its button greenNavColor and the other two grayNormal. The BMI tab
 * starts selected, and its screen is loaded only on a fresh creation. Tab swaps are plain
 * replaces, while the weight screen is added to the back stack.
 */
package de.evlator.schlankfit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class ProfilFragment extends Fragment implements View.OnClickListener {

    private static final String SEL_TAB = "sel_tab";

    /**
     * The three tab buttons are kept as fields so that onClick can repaint all of them on each
     * switch.
     */
    private Button bmiBtn;

    private Button energieBtn;

    private Button myDietBtn;

    private Button activBttn;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_profil, container, false);

        final Button btnWeight = (Button) rootView.findViewById(R.id.btn_weight);
        btnWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Added to the back stack under "weight", so Back returns to the profile screen.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new WeightFragment()
                        , "weight").addToBackStack("weight").commit();
            }
        });

        myDietBtn = (Button) rootView.findViewById(R.id.BttnDiaet);
        myDietBtn.setBackgroundColor(getResources().getColor(R.color.grayNormal));
        myDietBtn.setOnClickListener(this);

        energieBtn = (Button) rootView.findViewById(R.id.bttnEnergie);
        energieBtn.setBackgroundColor(getResources().getColor(R.color.grayNormal));
        energieBtn.setOnClickListener(this);

        bmiBtn = (Button) rootView.findViewById(R.id.bttnBmi);
        bmiBtn.setBackgroundColor(getResources().getColor(R.color.greenNavColor));
        bmiBtn.setOnClickListener(this);

        // When there is a saved state, the fragment manager restores the child that was showing,
        // so the BMI screen is put in only on a first creation.
        if (savedInstanceState == null) {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.profil_content, new ProfilBmiFragment(),
                    "bmi").commit();
        }

        ((MainActivity) getActivity()).trackPageView("Profil", null);

        return rootView;
    }

    @Override
    public void onClick(View v) {

        // Each case paints the tapped button green and the other two gray, then replaces
        // profil_content with that tab's screen. No case adds to the back stack, so Back leaves
        // the profile instead of stepping through the tabs.
        switch (v.getId()) {
            case R.id.bttnBmi:
                myDietBtn.setBackgroundColor(getResources().getColor(R.color.grayNormal));
                energieBtn.setBackgroundColor(getResources().getColor(R.color.grayNormal));
                bmiBtn.setBackgroundColor(getResources().getColor(R.color.greenNavColor));
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.profil_content, new ProfilBmiFragment(),
                        "bmi").commit();
                break;
            case R.id.BttnDiaet:
                myDietBtn.setBackgroundColor(getResources().getColor(R.color.greenNavColor));
                energieBtn.setBackgroundColor(getResources().getColor(R.color.grayNormal));
                bmiBtn.setBackgroundColor(getResources().getColor(R.color.grayNormal));
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.profil_content, new ProfilDiaetFragment(),
                        "diaet").commit();
                break;
            case R.id.bttnEnergie:
                myDietBtn.setBackgroundColor(getResources().getColor(R.color.grayNormal));
                energieBtn.setBackgroundColor(getResources().getColor(R.color.greenNavColor));
                bmiBtn.setBackgroundColor(getResources().getColor(R.color.grayNormal));
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.profil_content, new ProfilEnergieFragment(),
                        "energie").commit();
                break;
        }
    }

}
