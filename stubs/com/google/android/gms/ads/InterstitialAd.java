/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad is ever fetched. */
package com.google.android.gms.ads;

import android.content.Context;

/** An interstitial that never fills: loadAd reports ERROR_CODE_NO_FILL. */
public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}
    public void setAdListener(AdListener listener) { this.listener = listener; }
    public void loadAd(AdRequest request) { AdView.noFill(listener); }
    public void show() {}
}
