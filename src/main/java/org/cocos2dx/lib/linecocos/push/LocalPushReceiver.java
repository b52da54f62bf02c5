/*
 * Receives the alarm broadcasts scheduled by LocalPushManager and hands the carried JSON to
 * PushController.broadcastPushMessageToListeners, which decides whether to show a system
 * notification; other actions and empty payloads are ignored.
 */
package org.cocos2dx.lib.linecocos.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.quatenex.android.commons.lang.StringUtils;

import org.cocos2dx.lib.linecocos.utils.LogObjects;

/**
 * 로컬 푸시 리시버
 */
public class LocalPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        if (action.equals(PushController.INTENT_ACTION_PUSH_RECEIVE_LOCAL)) {
            final String pushMessage = intent.getStringExtra(PushController.INTENT_PARAM_PUSH_DATA);

            if(StringUtils.isNotEmpty(pushMessage)) {
                LogObjects.PUSH_LOG.info("pushMessage : " + pushMessage);
                PushController.broadcastPushMessageToListeners(context, pushMessage);
            }
        }
    }
}
