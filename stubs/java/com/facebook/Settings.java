/*
 * Stand-in for the Facebook SDK 3.x Settings: process-wide SDK settings.
 */
package com.facebook;

public final class Settings {

    private static volatile boolean sPlatformCompatibilityEnabled;

    private Settings() {
    }

    public static void setPlatformCompatibilityEnabled(boolean enabled) {
        sPlatformCompatibilityEnabled = enabled;
    }
}
