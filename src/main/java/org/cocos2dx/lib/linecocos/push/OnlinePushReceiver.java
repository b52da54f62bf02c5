/*
 * Base receiver that sorts push broadcasts by action and hands them to two callbacks: one for a
 * received message and one for a device token after registration. The callbacks do nothing here,
 * so subclasses override them, while the final onReceive keeps the dispatch fixed.
 */
package org.cocos2dx.lib.linecocos.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 푸시 리시버
 *
 */
public class OnlinePushReceiver extends BroadcastReceiver {


    @Override
    public final void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (action.equals(PushController.INTENT_ACTION_PUSH_RECEIVE)) {
            final String pushMessage = intent.getStringExtra(PushController.INTENT_PARAM_PUSH_DATA);

            // The message is passed on unchecked and is null when the extra is absent.
            onReceivePush(pushMessage);
        }
        else if (action.equals(PushController.INTENT_ACTION_DEVICE_REGISTERED)) {
            final String pushToken = intent.getStringExtra(PushController.INTENT_PARAM_PUSH_TOKEN);

            onDeviceRegistered(pushToken);
        }
    }


    /**
     * 푸시 메시지를 받았을 때 콜백
     *
     * @param pushMessage pushMessage
     */
    public void onReceivePush(String pushMessage) {
    }


    /**
     * 푸시 서버에 등록등 했을때 콜백
     *
     * @param pushToken pushToken
     */
    public void onDeviceRegistered(String pushToken) {
    }
}
