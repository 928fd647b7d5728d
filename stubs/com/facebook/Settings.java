/* Stand-in for the Facebook SDK, which no registry here serves: it sends nothing anywhere. */
package com.facebook;

public final class Settings {
    public static void setIsDebugEnabled(boolean enabled) {}
}
