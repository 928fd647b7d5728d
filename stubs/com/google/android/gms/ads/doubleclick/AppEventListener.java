/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad is ever fetched. */
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {
    void onAppEvent(String name, String info);
}
