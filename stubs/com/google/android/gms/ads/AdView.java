/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad is ever fetched. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner view that never fills: loadAd reports ERROR_CODE_NO_FILL. */
public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) { super(context); }

    public void setAdSize(AdSize size) {}
    public void setAdUnitId(String adUnitId) {}
    public void setAdListener(AdListener listener) { this.listener = listener; }
    public void loadAd(AdRequest request) { noFill(listener); }
    public void pause() {}
    public void resume() {}
    public void destroy() {}

    /** Reports no fill on the main thread, after the caller's loadAd has returned. */
    public static void noFill(final AdListener listener) {
        if (listener == null) return;
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() { listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL); }
        });
    }
}
