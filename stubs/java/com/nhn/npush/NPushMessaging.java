/*
 * Stand-in for the push SDK's NPushMessaging: registering and unregistering this device. There is
 * no push server here: a registration makes the device's token on this device (kept until
 * unregistered) and hands the result to the app's push service, the manifest's service that
 * extends NPushBaseIntentService, as an intent; deliver stands in for the push server sending a push.
 */
package com.nhn.npush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

public final class NPushMessaging {

    private static final String PREFS = "npush_stand_in";
    private static final String KEY_TOKEN = "token";

    private NPushMessaging() {
    }

    /** Asks for this device's token; false when the app declares no push service. */
    public static boolean register(Context context, String senderId, int pushMessageId) {
        Intent result = serviceIntent(context, pushMessageId);
        if (result == null) {
            return false;
        }
        // Without a sender no token is made: the result carries none (a failed registration).
        if (senderId != null && senderId.trim().length() > 0) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
            result.putExtra(NPushBaseIntentService.EXTRA_REGISTRATION_ID, token);
        }
        NPushLogger.debug("register " + senderId);
        return context.startService(result) != null;
    }

    /** Drops this device's token and tells the app's push service which one it was. */
    public static void unregister(Context context, int pushMessageId) {
        Intent result = serviceIntent(context, pushMessageId);
        if (result == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        result.putExtra(NPushBaseIntentService.EXTRA_UNREGISTERED, prefs.getString(KEY_TOKEN, ""));
        prefs.edit().remove(KEY_TOKEN).commit();
        NPushLogger.debug("unregister");
        context.startService(result);
    }

    /**
     * The push server's part: hands message to the app's push service as a received push (the
     * intent's "message" extra); false when this device holds no token.
     */
    public static boolean deliver(Context context, String message) {
        Intent push = serviceIntent(context, 0);
        if (push == null || context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, null) == null) {
            return false;
        }
        push.setAction(null);
        push.putExtra("message", message);
        return context.startService(push) != null;
    }

    /** An intent for the app's push service, as a registration result, or null when the app has none. */
    private static Intent serviceIntent(Context context, int pushMessageId) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            if (services != null) {
                for (ServiceInfo service : services) {
                    Class<?> type = Class.forName(service.name, false, context.getClassLoader());
                    if (NPushBaseIntentService.class.isAssignableFrom(type)) {
                        Intent intent = new Intent(NPushBaseIntentService.ACTION_REGISTRATION);
                        intent.setClassName(context.getPackageName(), service.name);
                        intent.putExtra(NPushBaseIntentService.EXTRA_MESSAGE_ID, pushMessageId);
                        return intent;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            NPushLogger.debug("no push service: " + e);
        }
        return null;
    }
}
