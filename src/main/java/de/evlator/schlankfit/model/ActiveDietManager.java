/*
 * Keeps the user's active diet in one static field shared by all callers and mirrors it to the
 * file "activeDiet" in the app's files directory. Constructing an instance loads that file. save
 * and setPause write the file and schedule or cancel the daily reminder alarm, and del removes
 * both. The static getters return fallbacks (false, null or -1) when no diet is active.
 * createCustomDiet builds a diet from locally stored recipe lists and stores it through the same
 * save path.
 */
package de.evlator.schlankfit.model;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import de.evlator.schlankfit.AlarmReceiver;
import de.evlator.schlankfit.data.ActiveDiet;
import de.evlator.schlankfit.data.DietDay;
import de.evlator.schlankfit.data.Entity;
import de.evlator.schlankfit.data.Recipe;
import de.evlator.schlankfit.sqlite.SQLiteHelper;
import de.evlator.schlankfit.ui.util.MealImageUtil;
import de.evlator.schlankfit.util.FileManager;
import de.evlator.schlankfit.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveDietManager {
	
	/**
	 * Static, so the loaded diet outlives the instance. Loading only overwrites it when the file
	 * exists, so a missing file keeps the current value.
	 */
	private static Entity<?> activeDiet = null;
	
	/**
	 * The reminder fires at 8:00 local time.
	 */
	private final static int HOUR = 8;
	private final static int MIN = 0;
	
	/**
	 * Id given to every diet built by createCustomDiet, so has(CUSTOM_DIET_ID) tells whether the
	 * custom diet is active.
	 */
	public static final String CUSTOM_DIET_ID = "-1";
	
	public ActiveDietManager(Context ctx) {
		load(ctx);
	}

	public static Entity<?> getActiveDiet() {
		return activeDiet;
	}

	/**
	 * A file that cannot be read or parsed is logged and deleted, so the next start does not trip
	 * over it again. In that case the field keeps its previous value.
	 */
	private static void load(Context ctx) {
		File file = new File(ctx.getFilesDir(), "activeDiet");
		if (file.exists()) {
			try {
				String diet = FileManager.getContent(file).toString();
				activeDiet = new ActiveDiet(new JSONObject(diet));
			}
			catch (Throwable ex) {
				Log.e(ActiveDietManager.class, ex);
				FileManager.deleteRecursive(file);
			}
		}
	}

	/**
	 * The field is set before setAlarm because setAlarm reads it through hasEnded and getDay.
	 */
	public static void save(Context ctx, Entity<ActiveDiet> aDiet) {
		activeDiet = aDiet;
		ActiveDietManager.setAlarm(ctx);
		save(ctx);
	}
	
	/**
	 * Requires a non-null activeDiet, since it calls toJSONObject on it.
	 */
	private static void save(Context ctx) {
		File file = new File(ctx.getFilesDir(), "activeDiet");
		FileManager.putContent(file, activeDiet.toJSONObject().toString());
	}
	
	public static void del(Context ctx){
		activeDiet = null;
		FileManager.deleteRecursive(new File(ctx.getFilesDir(), "activeDiet"));
		delAlarm(ctx);
	}
	
	/**
	 * The id must not be null while a diet is active, because equals is called on it.
	 */
	public static boolean has(String id) {
		return activeDiet == null ? false : id.equals(((ActiveDiet)activeDiet).getId());
	}
	
	public static boolean hasActivDiet(){
		return activeDiet != null;
	}
	
	public static String getId() {
		return activeDiet == null ? null : ((ActiveDiet)activeDiet).getId();
	}
	public static String getTitle() {
		return activeDiet == null ? null : ((ActiveDiet)activeDiet).getTitle();
	}

	public static boolean isPause() {
		return activeDiet == null ? false : ((ActiveDiet)activeDiet).isPause();
	}

	/**
	 * Does nothing without a diet. Pausing saves the flag and cancels the alarm; resuming saves it
	 * and schedules the alarm again.
	 */
	public static void setPause(Context ctx, boolean b) {
		if (activeDiet != null) {
			((ActiveDiet)activeDiet).setPause(b);
			save(ctx);
			if(b) delAlarm(ctx);
			else  setAlarm(ctx);
		}
	}

	/**
	 * Counts "no diet" as ended, which makes setAlarm do nothing.
	 */
	public static boolean hasEnded() {
		return activeDiet == null ? true : ((ActiveDiet)activeDiet).hasEnded();
	}

	public static int getDay() {
		return activeDiet == null ? -1 : ((ActiveDiet)activeDiet).getDay();
	}
	
	public static int getDays() {
		return activeDiet == null ? -1 : ((ActiveDiet)activeDiet).getDays();
	}
	
	//Custom Diet:
	public static Entity<?>[] getCustomDays(){
		return activeDiet == null ? null : ((ActiveDiet)activeDiet).getCustomDays();
	}
	
	/**
	 * Returns null and saves nothing if days is zero or less, if the stored data for any meal is
	 * null or empty, on a JSONException, or if any meal ends up with no recipe after the
	 * vegetarian filter. On success the new diet replaces the active one.
	 */
	public static Entity<?> createCustomDiet(Context ctx, int days,
			boolean vegetarisch) {
		ActiveDiet customDiet = null;
		if (days > 0) {
			String query = "getrecipes?mealId=";
			String strBreakfast = SQLiteHelper.GetInstance().getData(query + MealImageUtil.ID_FRUEHSTUECK);
			String strSnack = SQLiteHelper.GetInstance().getData(query + MealImageUtil.ID_SNACK);
			String strLunch = SQLiteHelper.GetInstance().getData(query + MealImageUtil.ID_MITTAGESSEN);
			// The snack data is read a second time so the second snack slot gets its own list.
			// getRandomEntity removes entries, and a shared list would let one slot use up the
			// other's choices.
			String strSnack1 = SQLiteHelper.GetInstance().getData(query + MealImageUtil.ID_SNACK);
			String strDiner = SQLiteHelper.GetInstance().getData(query + MealImageUtil.ID_ABENDESSEN);
			if (strBreakfast == null || strBreakfast.isEmpty() || strSnack == null
					|| strSnack.isEmpty() || strLunch == null || strLunch.isEmpty()
					|| strSnack1 == null || strSnack1.isEmpty() || strDiner == null
					|| strDiner.isEmpty()) {
				return null;
			}
			ArrayList<Entity<?>> bfList = new ArrayList<Entity<?>>();
			ArrayList<Entity<?>> sn1List = new ArrayList<Entity<?>>();
			ArrayList<Entity<?>> lList = new ArrayList<Entity<?>>();
			ArrayList<Entity<?>> sn2List = new ArrayList<Entity<?>>();
			ArrayList<Entity<?>> dList = new ArrayList<Entity<?>>();
			try {
				JSONObject new_breakfast = new JSONObject(strBreakfast);
				JSONArray arrayB = new_breakfast.optJSONArray("recipes");
				for (int i = 0; i < arrayB.length(); i++) {
					Recipe r = new Recipe(arrayB.getJSONObject(i));
					// With vegetarisch set, only vegetarian recipes are kept; otherwise every
					// recipe is kept.
					if (!vegetarisch || r.isVegetarian()) {
						bfList.add(r);
					}
				}
				JSONObject new_snack = new JSONObject(strSnack);
				JSONArray arraySnack = new_snack.optJSONArray("recipes");
				for (int i = 0; i < arraySnack.length(); i++) {
					Recipe r = new Recipe(arraySnack.getJSONObject(i));
					if (!vegetarisch || r.isVegetarian()) {
						sn1List.add(r);
					}
				}
				JSONObject new_lunch = new JSONObject(strLunch);
				JSONArray arrayL = new_lunch.optJSONArray("recipes");
				for (int i = 0; i < arrayL.length(); i++) {
					Recipe r = new Recipe(arrayL.getJSONObject(i));
					if (!vegetarisch || r.isVegetarian()) {
						lList.add(r);
					}
				}
				JSONObject new_snack1 = new JSONObject(strSnack1);
				JSONArray arraySnack1 = new_snack1.optJSONArray("recipes");
				for (int i = 0; i < arraySnack1.length(); i++) {
					Recipe r = new Recipe(arraySnack1.getJSONObject(i));
					if (!vegetarisch || r.isVegetarian()) {
						sn2List.add(r);
					}
				}
				JSONObject new_diner = new JSONObject(strDiner);
				JSONArray arrayD = new_diner.optJSONArray("recipes");
				for (int i = 0; i < arrayD.length(); i++) {
					Recipe r = new Recipe(arrayD.getJSONObject(i));
					if (!vegetarisch || r.isVegetarian()) {
						dList.add(r);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			if (bfList.size() == 0 || sn1List.size() == 0 || lList.size() == 0
					|| sn2List.size() == 0 || dList.size() == 0) {
				return null;
			}
			customDiet = new ActiveDiet(CUSTOM_DIET_ID, "Meine Diät", days, false);
			Entity<?>[] dietDays = new Entity<?>[days];
			// Day i is named i + 1 and given days - i remaining days. With 3 days this gives ("1",
			// 3), ("2", 2), ("3", 1).
			for (int i = 0; i < days; i++) {
				dietDays[i] = createCustomDietDay(customDiet.getId(),
						String.valueOf(i + 1), (days - i), bfList, sn1List,
						lList, sn2List, dList);
			}
			customDiet.setCustomDays(dietDays);
			// The diet's image comes from day one, whose image is its lunch recipe's image
			// (rec[2]).
			customDiet.imageUrl=dietDays[0].imageUrl;
			save(ctx, customDiet);
		}
		return customDiet;
	}
	
	private static DietDay createCustomDietDay(String id, String dayName, int restDays, ArrayList<Entity<?>> bf, 
			ArrayList<Entity<?>> sn1, ArrayList<Entity<?>> l, ArrayList<Entity<?>> sn2, ArrayList<Entity<?>> d){
		DietDay dietDay = new DietDay(id, dayName);
		// The slot order is breakfast, snack, lunch, snack, dinner; the line below relies on index
		// 2 being lunch.
		Entity<?>[] rec = {getRandomEntity(bf, restDays), getRandomEntity(sn1, restDays), getRandomEntity(l, restDays), 
				getRandomEntity(sn2, restDays), getRandomEntity(d, restDays)};
		dietDay.setRecipes(rec);
		dietDay.imageUrl=rec[2].imageUrl;
		return dietDay;
	}
	
	/**
	 * Picks a recipe at random. The pick is removed only while the list has more entries than days
	 * remain, so the list never empties and repeats happen only when supply runs short. With 7
	 * recipes and 5 days the sizes go 7→6→5→4→3→2 and all five picks differ. With 3 recipes and 5
	 * days nothing is removed until restDays drops below 3.
	 */
	private static Entity<?> getRandomEntity(ArrayList<Entity<?>> recipes, int restDays){
		Random r = new Random();
		int rand = r.nextInt(recipes.size());
		Entity<?> ent = recipes.get(rand);
		
		if (recipes.size() > restDays){
			recipes.remove(rand);
		}
		return ent;
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void setAlarm(Context ctx) {
        if(!hasEnded()){
        	Calendar calendar = Calendar.getInstance();
			long now = calendar.getTimeInMillis();
			calendar.set(Calendar.HOUR_OF_DAY, HOUR);
			calendar.set(Calendar.MINUTE, MIN);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			long alarmTime = calendar.getTimeInMillis();
			boolean nextDay = false;
			if (alarmTime <= now) {
				calendar.add(Calendar.DATE, 1);
				alarmTime = calendar.getTimeInMillis();
				nextDay = true;
			}
			ActiveDiet ad = (ActiveDiet)activeDiet;
			// getDay is zero-based, so getDay() + 1 == getDays() means the last day. For a 7-day
			// diet on day index 6 after 8:00, no alarm is set for the day after.
			if(ad.getDay() + 1 == ad.getDays() && nextDay){
				return;//im letzten Diettag soll der Alarm am Tag danach nicht ausgelöst werden
			}
			Intent intent = new Intent(ctx, AlarmReceiver.class);
			// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so at
			// most one reminder is pending.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			if(alarmManager != null) {
				// From KitKat on, set may be delivered inexactly, so setExact is used to keep the
				// 8:00 time.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
			    } else {
			    	alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
			    }
			}
        }
	}

	/**
	 * Builds a PendingIntent with the same receiver and request code 0 as setAlarm, so cancel
	 * matches the alarm that setAlarm registered.
	 */
	private static void delAlarm(Context ctx) {
	    Intent intent = new Intent(ctx, AlarmReceiver.class);
	    PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    if (sender != null) {
	        AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
	        alarmManager.cancel(sender);
	    }
	}
}
