/* Stand-in for Google Analytics, which no registry here serves: it sends nothing anywhere. */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {}
    public void setAppOptOut(boolean optOut) {}
    public Tracker newTracker(String trackingId) { return new Tracker(); }
}
