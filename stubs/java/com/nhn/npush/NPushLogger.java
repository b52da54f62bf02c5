/*
 * Stand-in for the push SDK's NPushLogger: the SDK's debug logging switch.
 */
package com.nhn.npush;

public final class NPushLogger {

    /** While true the push SDK stand-in logs what it does. */
    public static boolean DEBUG_MODE = true;

    private NPushLogger() {
    }

    static void debug(String message) {
        if (DEBUG_MODE) {
            android.util.Log.d("NPush", message);
        }
    }
}
