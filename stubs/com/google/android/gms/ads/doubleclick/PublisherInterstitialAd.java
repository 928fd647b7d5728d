/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad is ever fetched. */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/** A DFP interstitial that never fills: loadAd reports ERROR_CODE_NO_FILL. */
public class PublisherInterstitialAd {
    private AdListener listener;

    public PublisherInterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}
    public void setAdListener(AdListener listener) { this.listener = listener; }
    public void loadAd(PublisherAdRequest request) { AdView.noFill(listener); }
    public void show() {}
}
