/*
 * Shows two radio groups, one for a movement level and one for a sport level, and keeps the user's
 * choice in the private "profil" preferences. On creation each group is checked from the stored
 * radio id, and the low-movement and no-sport buttons are the defaults. After that each change
 * writes two entries: the checked id, so the selection can be restored, and a number mapped from
 * that id, a float for movement and an int for sport. All reads and writes go through the host
 * activity captured when the view is built.
 */
package de.evlator.schlankfit;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

public class ProfilEnergieFragment extends Fragment {

    public static final String PREF_PROFIL = "profil";

    /**
     * Each pair holds the checked radio id under the _POS key and the mapped value under the plain
     * key.
     */
    public static final String PROFIL_MOVE_POS = "move_pos";
    public static final String PROFIL_MOVE = "move";
    public static final String PROFIL_SPORT_POS = "sport_pos";
    public static final String PROFIL_SPORT = "sport";

    /**
     * Values written under PROFIL_MOVE, one per movement button.
     */
    public static final float MOVE_NIEDRIG = 1.45f;
    public static final float MOVE_NORMAL = 1.65f;
    public static final float MOVE_HOCH = 1.85f;
    public static final float MOVE_SEHR_HOCH = 2.2f;

    /**
     * Values written under PROFIL_SPORT, one per sport button; WENIG (50) lies between KEINEN and
     * VIEL even though it is declared last.
     */
    public static final int SPORTS_KEINEN = 0;
    public static final int SPORTS_VIEL = 150;
    public static final int SPORTS_WENIG = 50;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profil_energie, container, false);
        final int moveChoice;
        final int sportChoice;
        final Activity activity = getActivity();

        moveChoice = activity.getSharedPreferences(PREF_PROFIL, Context.MODE_PRIVATE).getInt(PROFIL_MOVE_POS, R.id.moveChoiceLow);
        sportChoice = activity.getSharedPreferences(PREF_PROFIL, Context.MODE_PRIVATE).getInt(PROFIL_SPORT_POS, R.id.sportChoiceNo);


        RadioGroup radioGroupMove = (RadioGroup) rootView.findViewById(R.id.radioGroupMove);
        // The group is checked before its listener is attached, so restoring the stored choice
        // does not trigger a write back.
        radioGroupMove.check(moveChoice);
        radioGroupMove.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // commit() writes synchronously, so the id is stored before the mapped value is
                // computed.
                activity.getSharedPreferences(PREF_PROFIL, Context.MODE_PRIVATE).edit().putInt(PROFIL_MOVE_POS, checkedId).commit();
                // Stays -1 for any id the switch does not match, and that -1 is then stored as the
                // movement value.
                float wert = -1;
                switch (checkedId) {
                    case R.id.moveChoiceLow:
                        wert = MOVE_NIEDRIG;
                        break;
                    case R.id.moveChoiceNormal:
                        wert = MOVE_NORMAL;
                        break;
                    case R.id.moveChoiceHeigh:
                        wert = MOVE_HOCH;
                        break;
                    case R.id.moveChoiceVeryHeigh:
                        wert = MOVE_SEHR_HOCH;
                        break;
                }
                activity.getSharedPreferences(PREF_PROFIL, Context.MODE_PRIVATE).edit().putFloat(PROFIL_MOVE, wert).commit();
            }
        });

        RadioGroup radioGroupSport = (RadioGroup) rootView.findViewById(R.id.radioGroupSport);
        radioGroupSport.check(sportChoice);
        radioGroupSport.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                activity.getSharedPreferences(PREF_PROFIL, Context.MODE_PRIVATE).edit().putInt(PROFIL_SPORT_POS, checkedId).commit();
                // Same fallback as the movement group: an unmatched id stores -1 as the sport
                // value.
                int wert = -1;
                switch (checkedId) {
                    case R.id.sportChoiceNo:
                        wert = SPORTS_KEINEN;
                        break;
                    case R.id.sportChoiceLittle:
                        wert = SPORTS_WENIG;
                        break;
                    case R.id.sportChoiceMuch:
                        wert = SPORTS_VIEL;
                        break;
                }
                activity.getSharedPreferences(PREF_PROFIL, Context.MODE_PRIVATE).edit().putInt(PROFIL_SPORT, wert).commit();
            }
        });
        return rootView;
    }
}
