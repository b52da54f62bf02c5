/*
 * Wraps one private SharedPreferences file in a process-wide singleton. init builds it once from
 * the application context, and every read and write goes through that instance.
 */
package org.cocos2dx.lib.linecocos.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences (one SharedPreferences file), readied by LineCocosApplication.
 */
public class LCPrefUtil {
    private static final String PREF_NAME = "linecocos_pref";

    private static LCPrefUtil mInstance;

    private final SharedPreferences mPrefs;

    private LCPrefUtil(Context context) {
        mPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Binds the preferences to the application; called from its onCreate. */
    public static synchronized void init(Context context) {
        // Calling init again replaces the instance, but the new one reads the same file, so stored
        // values stay.
        mInstance = new LCPrefUtil(context.getApplicationContext());
    }

    /**
     * Returns null until init has run, so no getter or putter can be reached before then.
     */
    public static synchronized LCPrefUtil getInstance() {
        return mInstance;
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getString right after sees the new value.
        mPrefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        mPrefs.edit().remove(key).apply();
    }
}
