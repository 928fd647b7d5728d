/* Stand-in for the Facebook SDK, which no registry here serves: it sends nothing anywhere. */
package com.facebook;

import android.content.Context;

public final class AppEventsLogger {
    public static void activateApp(Context context, String applicationId) {}
    public static void deactivateApp(Context context, String applicationId) {}
}
