/*
 * Stand-in for the push SDK's NPushBaseIntentService: the app's push service extends it and gets the
 * SDK's intents. A registration result (from NPushMessaging) reaches onRegistered (a null id when
 * the registration failed) or onUnregistered; any other intent is a push message (its "message"
 * extra the payload) for onMessage. onError is the app's hook for errors the push server reports.
 */
package com.nhn.npush;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class NPushBaseIntentService extends IntentService {

    static final String ACTION_REGISTRATION = "com.nhn.npush.intent.REGISTRATION";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_MESSAGE_ID = "push_message_id";

    public NPushBaseIntentService() {
        super("NPushBaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        int pushMessageId = intent.getIntExtra(EXTRA_MESSAGE_ID, 0);
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            if (intent.hasExtra(EXTRA_UNREGISTERED)) {
                onUnregistered(this, intent.getStringExtra(EXTRA_UNREGISTERED), pushMessageId);
            } else {
                onRegistered(this, intent.getStringExtra(EXTRA_REGISTRATION_ID), pushMessageId);
            }
        } else {
            onMessage(this, intent, intent.getStringExtra("message"), pushMessageId);
        }
    }

    protected abstract void onMessage(Context context, Intent intent, String message, int pushMessageId);

    protected abstract void onError(Context context, String errorMessage, int pushMessageId);

    protected abstract void onRegistered(Context context, String registrationId, int pushMessageId);

    protected abstract void onUnregistered(Context context, String registrationId, int pushMessageId);
}
