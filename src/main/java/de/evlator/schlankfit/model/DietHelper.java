/*
 * Holds the filter choices for diet type and preparation time in two static lists, and maps
 * between display text, ids or minutes, and list positions. Constructing an instance fills both
 * lists, and every static method reads them, so they depend on a DietHelper having been created
 * first; before that the lists are null. Diet types are parsed as JSON from the "getdietgroups"
 * data returned by SQLiteHelper and placed behind a fixed "alle" entry with id -1. The time list
 * is fixed. Positions returned here are indices into the arrays from getDietTypeTitles and
 * getDietTimesText.
 */
package de.evlator.schlankfit.model;

import android.content.Context;

import de.evlator.schlankfit.sqlite.SQLiteHelper;
import de.evlator.schlankfit.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DietHelper {
    private static ArrayList<DietType> aDietTypes;
    private static ArrayList<DietTime> aDietTimes;
    
    /**
     * Each construction rebuilds both static lists and replaces those built by earlier instances.
     */
    public DietHelper(Context activity) {
        initFilterValues();
    }

    private void initFilterValues() {
        aDietTypes = new ArrayList<>();
        aDietTypes.add(new DietType(-1,"alle"));
        // If the stored data is null, empty or fails to parse, the type list keeps only the "alle"
        // entry; a parse error part way through keeps the types added before it.
        String dietTypesJSON = SQLiteHelper.GetInstance().getData("getdietgroups");
        if(dietTypesJSON != null && dietTypesJSON.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(dietTypesJSON);
                JSONArray groups = jsonObject.getJSONArray("dietgroups");

                for (int i = 0; i < groups.length(); i++) {
                    JSONObject o = groups.getJSONObject(i);
                    // optInt and optString let a group that lacks a field still be added with the
                    // library's defaults instead of throwing.
                    DietType dt = new DietType(o.optInt("diettype_id"), o.optString("title"));
                    aDietTypes.add(dt);
                }
            } catch(JSONException e) {
                Log.e(this, e);
            }
        }

        aDietTimes = new ArrayList<>();
        // Values are maximum minutes. The -1 of this first entry is also the no-match result of
        // the lookups below.
        aDietTimes.add(new DietTime(-1,"alle"));
        aDietTimes.add(new DietTime(15,"max. 15 min"));
        aDietTimes.add(new DietTime(30,"max. 30 min"));
        aDietTimes.add(new DietTime(60,"max. 60 min"));
    }

    public static ArrayList<DietType> getDietTypes() {
        return aDietTypes;
    }

    public static ArrayList<DietTime> getDietTimes() {
        return aDietTimes;
    }

    /**
     * Exact, case-sensitive title match that returns the first hit, or -1 when nothing matches,
     * which is also the id of the "alle" entry.
     */
    public static int matchDietTypeStringToId(String pDietTypeText) {
        if(aDietTypes != null && aDietTypes.size() != 0) {
            for(DietType dt : aDietTypes) {
                if(dt.dietTypeTitle.compareTo(pDietTypeText) == 0) return dt.dietTypeId;
            }
        }
        return -1;
    }

    public static int matchDietTypeIdToPos(int pDietTypeId) {
        // Any negative id returns -1 at once, so the -1 entry is never reported at position 0.
        // Example: with data ids 5 and 8 after "alle", id 8 gives position 2.
        if(pDietTypeId >= 0) {
            for(int i = 0; i < aDietTypes.size(); i++) {
                if(aDietTypes.get(i).dietTypeId == pDietTypeId) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int matchDietTypePosToId(int pDietTypePos) {
        // Position 0 gives -1, the "alle" id, and a position past the end also gives -1.
        if(aDietTypes != null && aDietTypes.size() > pDietTypePos) {
            return aDietTypes.get(pDietTypePos).dietTypeId;
        }

        return -1;
    }

    public static int matchDietTimeTextToTime(String pDietTimeText) {
        if(aDietTimes != null && aDietTimes.size() > 0) {
            for (DietTime dt : aDietTimes) {
                if (dt.dietTimeText.compareTo(pDietTimeText) == 0) return dt.dietMaxTime;
            }
        }

        return -1;
    }

    public static int matchDietTimeToPos(int pDietMaxTime) {
        // Unlike the type lookup, -1 is searched here, so -1 maps to position 0 and 60 maps to 3.
        for(int i = 0; i < aDietTimes.size(); i++) {
            if(aDietTimes.get(i).dietMaxTime == pDietMaxTime) return i;
        }

        return -1;
    }

    public static int matchDietTimePosToTime(int pDietTimePos) {
        if(aDietTimes != null && aDietTimes.size() > pDietTimePos) {
            return aDietTimes.get(pDietTimePos).dietMaxTime;
        }

        return -1;
    }

    public static String[] getDietTypeTitles() {
        String[] titles = new String[aDietTypes.size()];
        for(int i = 0; i < aDietTypes.size(); i++) {
            titles[i] = aDietTypes.get(i).dietTypeTitle;
        }

        return titles;
    }

    public static String[] getDietTimesText() {
        String[] titles = new String[aDietTimes.size()];
        for(int i = 0; i < aDietTimes.size(); i++) {
            titles[i] = aDietTimes.get(i).dietTimeText;
        }

        return titles;
    }

    public class DietType {
        int dietTypeId;
        String dietTypeTitle;

        public DietType(int pDietTypeId, String pDietTypeTitle) {
            dietTypeId = pDietTypeId;
            dietTypeTitle = pDietTypeTitle;
        }
    }

    public class DietTime {
        int dietMaxTime;
        String dietTimeText;

        public DietTime(int pDietMaxTime, String pDietTimeText) {
            dietMaxTime = pDietMaxTime;
            dietTimeText = pDietTimeText;
        }
    }

}
