/*
 * Lazily created singleton that registers the device with the remote push library when the stored
 * user data has both a user id and an access token, and unregisters it otherwise. Push library
 * logging is switched off once, when the instance is built.
 */
package org.cocos2dx.lib.linecocos.push;

import android.content.Context;

import com.nhn.npush.NPushLogger;
import com.nhn.npush.NPushMessaging;

import jp.quatenex.android.commons.lang.StringUtils;

import org.cocos2dx.lib.linecocos.cocos2dx.model.UserData;
import org.cocos2dx.lib.linecocos.cocos2dx.model.UserDataModel;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

public class OfflinePushManager {

    private static OfflinePushManager mInstance;
    private OfflinePushManager() {
        NPushLogger.DEBUG_MODE = false;
    }

    public static OfflinePushManager getInstance() {
        // Created on first use without locking.
        if (mInstance == null) {
            mInstance = new OfflinePushManager();
        }
        return mInstance;
    }

    /**
     * 로그인 정보가 있으면 푸시 서버에 등록하고, 없으면 등록을 해제한다.
     */
    public void register(Context context) {
        UserDataModel userdata;

        try {
            userdata = UserData.getInstance().getModel();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        String id = userdata.getUserid();
        String token = userdata.getAcToken();

        // Both values must be non-empty; if either is missing, the device is unregistered.
        if(!StringUtils.isEmpty(id) && !StringUtils.isEmpty(token)) {
            boolean result = NPushMessaging.register(context, "YOUR_PUSH_SENDER_ID", 17);

            LogObjects.PUSH_LOG.debug("register to push server result :" + result);
        }
        else {
            NPushMessaging.unregister(context, 17);
        }
    }


    /**
     * 푸시 서버 등록을 해제한다.
     *
     * @param context 컨텍스트
     */
    public void unregister(Context context) {

        NPushMessaging.unregister(context, 17);

    }
}
