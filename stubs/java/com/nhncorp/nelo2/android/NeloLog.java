/*
 * Stand-in for the Nelo2 error-log SDK's NeloLog: each entry (level, code, message, location) goes
 * to logcat under the tag "NeloLog", with the log source and user id last set.
 */
package com.nhncorp.nelo2.android;

import android.util.Log;

public final class NeloLog {

    private static String sLogSource = "nelo2-android";
    private static String sUserId = "";

    private NeloLog() {
    }

    public static synchronized void setLogSource(String logSource) {
        sLogSource = logSource;
    }

    public static synchronized void setUserID(String userId) {
        sUserId = userId;
    }

    public static void debug(String errorCode, String message, String location) {
        send(Log.DEBUG, "DEBUG", errorCode, message, location);
    }

    public static void info(String errorCode, String message, String location) {
        send(Log.INFO, "INFO", errorCode, message, location);
    }

    public static void warn(String errorCode, String message, String location) {
        send(Log.WARN, "WARN", errorCode, message, location);
    }

    public static void error(String errorCode, String message, String location) {
        send(Log.ERROR, "ERROR", errorCode, message, location);
    }

    public static void fatal(String errorCode, String message, String location) {
        send(Log.ASSERT, "FATAL", errorCode, message, location);
    }

    /**
     * The library's NeloLog sends each entry to its log collection server; this stub only prints
     * it to logcat and never transmits anything.
     */
    private static synchronized void send(int priority, String level, String errorCode, String message, String location) {
        Log.println(priority, "NeloLog", level + " [" + sLogSource + "] user=" + sUserId + " code=" + errorCode
                + " message=" + message + " location=" + location);
    }
}
