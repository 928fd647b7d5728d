/*
 * Shows an alarm-category notification that opens MainActivity with the INTENT_ACTION action when
 * tapped, then schedules the next alarm through ActiveDietManager.
 */
package de.evlator.schlankfit;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import de.evlator.schlankfit.model.ActiveDietManager;

public class AlarmReceiver extends BroadcastReceiver
{
	public static String INTENT_ACTION = "MY_DIET_DAY";

	@Override
	public void onReceive( Context _context, Intent _intent )
	{
		// Data
		long timestamp = System.currentTimeMillis();
		
		// Prepare service parameters
		NotificationManagerCompat manager = NotificationManagerCompat.from(_context);
		
		// Prepare intent which is triggered if the
		// notification is selected
		Intent intent = new Intent( _context, MainActivity.class );
		intent.setAction(INTENT_ACTION);
		// setPackage limits the intent to this app's own package.
		intent.setPackage( _context.getPackageName() );
		String teaser = _context.getResources().getString( R.string.diet_alarm );
		// With request code 0 and FLAG_UPDATE_CURRENT, every notification reuses one PendingIntent
		// and updates its extras; the title is the app's label.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(_context)
				   .setSmallIcon(R.drawable.ic_stat_notify)
				   .setTicker(teaser)
				   .setWhen(timestamp)
				   .setOnlyAlertOnce(true)
				   .setContentIntent(PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				   .setContentTitle(_context.getString(_context.getApplicationInfo().labelRes))
				   .setContentText(teaser)
				   .setCategory(NotificationCompat.CATEGORY_ALARM)
				   .setAutoCancel(true);

		// Each broadcast handled in the same process takes the next id, so earlier notifications
		// are kept instead of replaced. The static counter starts at 1 again in a new process.
		manager.notify(NOTIFICATION_ID++, notificationBuilder.build());
		
		// Prepare next call; this process may not have loaded the active diet yet
		new ActiveDietManager(_context);
		ActiveDietManager.setAlarm( _context );
	}
	
	static private int NOTIFICATION_ID = 1;
}
