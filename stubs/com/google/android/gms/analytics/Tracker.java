/* Stand-in for Google Analytics, which no registry here serves: it sends nothing anywhere. */
package com.google.android.gms.analytics;

import java.util.Map;

public final class Tracker {
    Tracker() {}

    public void setAnonymizeIp(boolean anonymize) {}
    public void setScreenName(String screenName) {}
    public void send(Map<String, String> params) {}
}
