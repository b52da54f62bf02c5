/*
 * Stand-in for the Facebook SDK 3.x AppEventsLogger: reports that the app was activated. The
 * stand-in writes the report to logcat.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    /**
     * Only logs, unlike the SDK, which sends the activation event to Facebook.
     */
    public static void activateApp(Context context, String applicationId) {
        Log.i("AppEventsLogger", "activateApp " + applicationId + " (" + context.getPackageName() + ")");
    }
}
