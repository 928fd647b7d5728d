/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad is ever fetched. */
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public final class PublisherAdRequest {
    private PublisherAdRequest() {}

    public static final class Builder {
        public Builder addTestDevice(String deviceId) { return this; }
        public Builder addNetworkExtras(AdMobExtras extras) { return this; }
        public PublisherAdRequest build() { return new PublisherAdRequest(); }
    }
}
