/*
 * Tracks a diet the user has started: its length, an optional list of per-day entries, a pause
 * flag and a start date from which the current day index is computed. getDay derives the index
 * from startDate while running and returns the stored currentDay while paused; setPause hands the
 * index between those two modes, and hasEnded compares it against the custom list or days. The
 * JSON constructor and toJSONObject share the same keys, so a saved instance can be rebuilt, with
 * startDate kept only to day precision.
 */
package de.evlator.schlankfit.data;

import de.evlator.schlankfit.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveDiet extends Entity<ActiveDiet> {

    /**
     * The pattern holds only the date, so any time of day is dropped on save and a reloaded start
     * falls on midnight.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);

    private String id;
    private String title;
    private int days;
    private boolean pause;
    private Calendar startDate;
    private int currentDay;
    private long nextAlarm;
    /**
     * When non-null, its length replaces days as the diet length in hasEnded.
     */
    private Entity<?>[] customDietDays;


    public ActiveDiet(String id, String title, int days, boolean pause) {
        super(new JSONObject());
        this.id = id;
        this.title = title;
        this.days = days;
        this.pause = pause;

        // Clearing all time fields sets the start to today's midnight; with currentDay 0, getDay
        // returns 0 today.
        this.startDate = Calendar.getInstance();
        this.startDate.clear(Calendar.HOUR);
        this.startDate.clear(Calendar.AM_PM);
        this.startDate.clear(Calendar.HOUR_OF_DAY);
        this.startDate.clear(Calendar.MINUTE);
        this.startDate.clear(Calendar.SECOND);
        this.startDate.clear(Calendar.MILLISECOND);
        this.currentDay = 0;
        // -1 marks a fresh instance without an alarm; the JSON constructor falls back to 0 when
        // the key is absent.
        this.nextAlarm = -1;
    }

    public ActiveDiet(final JSONObject json) {
        super(json);

        id = json.optString("active_diet_id");
        title = json.optString("title");
        pause = json.optBoolean("pause", false);
        // If the stored date cannot be parsed, startDate keeps the current moment from
        // getInstance, time of day included.
        try {
            this.startDate = Calendar.getInstance();
            this.startDate.setTime(sdf.parse(json.optString("startDate")));
        } catch (ParseException e) {
            Log.w(this, "cannot parse date");
            e.printStackTrace();
        }
        this.currentDay = json.optInt("currentDay");
        this.days = json.optInt("days");
        this.nextAlarm = json.optLong("nextAlarm");

        // load custom dietdays
        final JSONArray array = json.optJSONArray("dietDays");
        final int size = array != null ? array.length() : 0;
        // One malformed entry discards the whole list, leaving customDietDays null so hasEnded
        // falls back to days.
        if (size > 0) {
            customDietDays = new Entity<?>[size];
            for (int i = 0; i < size; i++) {
                try {
                    customDietDays[i] = new DietDay(array.getJSONObject(i));
                } catch (JSONException e) {
                    Log.w(this, "cannot create customDietDays list from json");
                    e.printStackTrace();
                    customDietDays = null;
                    break;
                }
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        // Only a change of state acts, so repeated calls neither refreeze nor restart the count.
        if (this.pause != pause) {
            if (pause) {
                // Freezing: the index reached so far is stored, and getDay returns it unchanged
                // while paused.
                this.currentDay = getDay();
            } else {
                // Resuming moves the start to today's midnight, so getDay adds only days from now
                // on to the frozen currentDay; pausing on day 3 and resuming a week later still
                // gives day 3.
                this.startDate = Calendar.getInstance();
                this.startDate.clear(Calendar.HOUR);
                this.startDate.clear(Calendar.AM_PM);
                this.startDate.clear(Calendar.HOUR_OF_DAY);
                this.startDate.clear(Calendar.MINUTE);
                this.startDate.clear(Calendar.SECOND);
                this.startDate.clear(Calendar.MILLISECOND);
            }
            this.pause = pause;
        }
    }

    /**
     * The diet ends once the day index passes the last day: 5 custom entries, or days 5, end at
     * day 5.
     */
    public boolean hasEnded() {

        //check if current day is already the maximum number of diet days or higher
        if (customDietDays != null)
            return getDay() > customDietDays.length - 1;
        else
            return getDay() + 1 > days;
    }

    public int getDay() {

        if (pause) {
            return currentDay;
        } else {
            final Calendar cal = (Calendar) startDate.clone();
            final Calendar now = Calendar.getInstance();
            now.clear(Calendar.HOUR);
            now.clear(Calendar.AM_PM);
            now.clear(Calendar.HOUR_OF_DAY);
            now.clear(Calendar.MINUTE);
            now.clear(Calendar.SECOND);
            now.clear(Calendar.MILLISECOND);
            int add = 0;
            // Steps a copy of the start forward one day at a time until it reaches today's
            // midnight. Start Monday, today Wednesday: Monday to Tuesday (1), Tuesday to Wednesday
            // (2), then stop, giving currentDay + 2. A start in the future adds 0.
            while (cal.before(now)) {
                cal.add(Calendar.DAY_OF_MONTH, 1);
                add++;
            }
            return currentDay + add;
        }
    }

    public int getDays() {
        return days;
    }

    public long getNextAlarm() {
        return nextAlarm;
    }

    public void setNextAlarm(final long nextAlarm) {
        this.nextAlarm = nextAlarm;
    }

    public void setCustomDays(final Entity<?>[] dietDays) {
        this.customDietDays = dietDays;
    }

    public Entity<?>[] getCustomDays() {
        return this.customDietDays;
    }

    @Override
    public JSONObject toJSONObject() {
        final JSONObject obj = super.toJSONObject();
        // A failing put skips the remaining puts but still returns the partly filled object.
        if (obj != null) try {
            obj.put("active_diet_id", id);
            obj.put("title", title);
            obj.put("days", days);
            obj.put("pause", pause);
            obj.put("startDate", sdf.format(startDate.getTime()));
            obj.put("currentDay", currentDay);
            obj.put("nextAlarm", nextAlarm);


            if (customDietDays != null && customDietDays.length > 0) {
                JSONArray array = new JSONArray();
                // Entries whose own serialization returns null are skipped, and the key is left
                // out when none remain.
                for (int i = 0; i < customDietDays.length; i++) {
                    JSONObject jso = customDietDays[i].toJSONObject();
                    if (jso != null)
                        array.put(jso);
                }
                if (array != null && array.length() > 0) {
                    try {
                        obj.put("dietDays", array);
                    } catch (JSONException e) {
                        Log.w(this, "cannot add dietdays array to activeDiet json object");
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            Log.w(this, "cannot add variable to ActiveDiet json object");
            e.printStackTrace();
        }
        return obj;
    }
}
