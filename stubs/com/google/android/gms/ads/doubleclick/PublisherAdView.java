/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad is ever fetched. */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/** A DFP banner that never fills: loadAd reports ERROR_CODE_NO_FILL. */
public class PublisherAdView extends View {
    private AdListener listener;

    public PublisherAdView(Context context) { super(context); }

    public void setAdSizes(AdSize... sizes) {}
    public void setAdUnitId(String adUnitId) {}
    public void setAdListener(AdListener listener) { this.listener = listener; }
    public void setAppEventListener(AppEventListener listener) {}
    public void loadAd(PublisherAdRequest request) { AdView.noFill(listener); }
    public void pause() {}
    public void resume() {}
    public void destroy() {}
}
