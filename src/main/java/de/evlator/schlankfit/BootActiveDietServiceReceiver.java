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
		// schedule the diet alarm again
		ActiveDietManager.setAlarm( _context );
	}
}
