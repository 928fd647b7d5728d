/*
 * Tests the daily diet reminder through its broadcast receivers, and tests the diet's day count,
 * in a process where no MainActivity ran first. The first test writes an active diet that starts
 * today and runs the boot receiver, then the alarm receiver, against Robolectric's shadow
 * AlarmManager and NotificationManager. It then starts MainActivity with the intent saved in the
 * notification's content PendingIntent and checks the day screens that open. The second test moves
 * the default time zone so the local hour is in the afternoon, then asks a freshly loaded
 * ActiveDiet for its day index.
 */
package de.evlator.schlankfit;

import static de.evlator.schlankfit.AppTestSupport.current;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import de.evlator.schlankfit.data.ActiveDiet;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The daily reminder, in a process where MainActivity never ran. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends AppTestSupport {

    /**
     * Puts a running diet in the app's files dir under "activeDiet" without any screen having
     * saved it. startDate is put into the JSON after serialising, so the caller decides which day
     * the diet began.
     */
    private static void writeActiveDiet(Application app, String startDate) throws Exception {
        JSONObject json = new ActiveDiet("1", "7-Tage-Stoffwechseldiät", 7, false).toJSONObject();
        json.put("startDate", startDate);
        Files.write(new File(app.getFilesDir(), "activeDiet").toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Gives the current date in the default time zone as two-digit day, two-digit month and
     * four-digit year, dot separated, matching the startDate format used here.
     */
    private static String today() {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(new Date());
    }

    @Test
    public void bootAndAlarmSetTheNextAlarmAndTheNotificationOpensTodaysDay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        writeActiveDiet(app, today());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        // Boot alone must schedule the next reminder. Its trigger time is read back in the default
        // zone and must fall in hour 8.
        new BootActiveDietServiceReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));

        // Clearing the schedule first means the check below can only pass if the alarm receiver
        // itself sets the next alarm, not the one left over from boot.
        shadowOf(alarms).getScheduledAlarms().clear();
        new AlarmReceiver().onReceive(app, new Intent());
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification as the reminder; its text must be the diet_alarm
        // string.
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.diet_alarm), shadowOf(reminder).getContentText().toString());

        // The saved intent is what a tap would deliver, so building MainActivity from it mimics
        // opening the app from the notification.
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        org.robolectric.android.controller.ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class, tap).setup();
        current(opened.get());
        // Two back-stack entries: the diet's days list, with today's recipe screen pushed above
        // it.
        assertEquals(2, opened.get().getSupportFragmentManager().getBackStackEntryCount());
        // turning the phone keeps the pushed days as they are
        opened.recreate();
        MainActivity main = opened.get();
        assertTrue(current(main) instanceof RecipeFragment);
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
        // For a diet started today the pushed day argument is "1".
        assertEquals("1", current(main).getArguments().getString("day"));
        // Back pops the day's recipes and leaves the days list on top.
        main.onBackPressed();
        assertTrue(current(main) instanceof DietDaysFragment);
    }

    @Test
    public void aDietStartedThisMorningIsStillOnItsFirstDayInTheAfternoon() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        try {
            // a zone where it is afternoon now
            int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            // Hours to add to UTC so the local clock reads 15. Example: UTC hour 3 gives
            // (15-3+24)%24 = 12, so GMT+12; UTC hour 20 gives 19, which is over 12, so 24-19 = 5
            // and GMT-05. Either way the local hour is 15.
            int offset = (15 - utcHour + 24) % 24;
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:00", offset > 12 ? "-" : "+", offset > 12 ? 24 - offset : offset)));
            // Checks the zone setup itself before testing the diet.
            assertTrue(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 12);

            JSONObject json = new ActiveDiet("1", "7-Tage-Stoffwechseldiät", 7, false).toJSONObject();
            json.put("startDate", today());
            ActiveDiet diet = new ActiveDiet(json);
            // A start date of today is day index 0 even in the afternoon, so a day count that
            // shifts with the time of day would fail here.
            assertEquals(0, diet.getDay());
        } finally {
            // Restores the zone so later tests in the same JVM do not run shifted.
            TimeZone.setDefault(saved);
        }
    }
}
