/*
 * Stores push registration state in a private SharedPreferences file: a boolean registered flag
 * and the device token string. Each write ends with a synchronous commit, and reads fall back to
 * false and null. Every static method goes through getSp, so each call reopens the same named
 * preference file.
 */
package org.cocos2dx.lib.linecocos.push.core;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPreferences {
    private static final String KEY_REGISTERED_TO_C2DM = "key_registered_to_nni";
    private static final String KEY_DEVICE_TOKEN = "key_nni_device_token";

    private static final String PREF_NNI_PUSH = "pref_nni_push";


    public static void setRegisteredToNNI(Context context, boolean enabled) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(KEY_REGISTERED_TO_C2DM, enabled);
        editor.commit();
    }


    public static boolean hasRegisteredToNNI(Context context) {
        boolean result = getSp(context).getBoolean(KEY_REGISTERED_TO_C2DM, false);
        return result;
    }


    /**
     * Passing null stores null under the key, so getDeviceToken then returns null, the same as
     * before any token was written.
     */
    public static void setDeviceToken(Context context, String deviceToken) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(KEY_DEVICE_TOKEN, deviceToken);
        editor.commit();
    }


    public static String getDeviceToken(Context context) {
        String deviceToken = getSp(context).getString(KEY_DEVICE_TOKEN, null);
        return deviceToken;
    }

    // =======================
    // Private methods.
    // =======================


    private PushPreferences() {
    }


    private static SharedPreferences.Editor getEditor(Context context) {
        return getSp(context).edit();
    }


    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(PREF_NNI_PUSH, Context.MODE_PRIVATE);
    }

}
