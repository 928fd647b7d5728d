/* Stand-in for Google Play services, which no registry here serves: only the version constant. */
package com.google.android.gms.common;

public final class GooglePlayServicesUtil {
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 6587000;
}
