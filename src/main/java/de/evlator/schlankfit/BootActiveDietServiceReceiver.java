package de.evlator.schlankfit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.evlator.schlankfit.model.ActiveDietManager;

/**
 * Only reschedules the diet alarm; the intent and its action are not checked.
 */
public class BootActiveDietServiceReceiver extends BroadcastReceiver {
	@Override public void onReceive(Context _context, Intent _intent)
	{
		// schedule the diet alarm again, with the active diet loaded in this process
		new ActiveDietManager(_context);
		ActiveDietManager.setAlarm( _context );
	}
}
