/*
 * Receives offline push events and hands them on to the push controller and the registration
 * server. A new device token is first registered with the service server and then broadcast to the
 * app; the result tells the base receiver whether both steps finished. Incoming messages that are
 * blank are dropped; others are, outside the release phase, appended to a dated log file, and then
 * broadcast to listeners. Errors and unregistration are only logged.
 */
package com.linecorp.LGCMM;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.lang.Phase;
import jp.quatenex.android.commons.lang.StringUtils;

import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.push.OfflinePushRegistrationManager;
import org.cocos2dx.lib.linecocos.push.PushController;
import org.cocos2dx.lib.linecocos.push.core.AbstractPushReceiver;
import org.cocos2dx.lib.linecocos.utils.DeviceUUIDUtil;
import org.cocos2dx.lib.linecocos.utils.FileUtils;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

/**
 * LGオフラインPushの受信インテントサービス
 *
 */
public class NPushIntentService extends AbstractPushReceiver {

    @Override
    public boolean onPushRegistratered(Context context, String deviceToken) {
        LogObjects.PUSH_LOG.debug("onPushRegistratered(): " + deviceToken);
        // Stays false unless both calls return normally; if registration throws, the broadcast is
        // skipped too.
        boolean result = false;
        try {
            OfflinePushRegistrationManager.registerToServiceServer(deviceToken);
            PushController.broadcastRegisteredEvent(context, deviceToken);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onPushRegistrationError(Context context, String message) {
        LogObjects.PUSH_LOG.debug("onPushRegistrationError(): " + message);
    }

    @Override
    public void onPushUnRegistratered(Context context, String deviceToken) {
    	LogObjects.PUSH_LOG.debug("onPushUnRegistratered(): " + deviceToken);
    }
    
    @Override
    public void onPushReceivePush(Context context, Intent intent, String message) {
        LogObjects.PUSH_LOG.debug("onPushReceivePush(): " + message);
        // Null, empty or whitespace-only messages are logged and go no further.
        if (StringUtils.isBlank(message)) {
            LogObjects.PUSH_LOG.debug("message was blank or empty ....");
        } else {
            // Disk logging happens only in non-release phases; the broadcast below runs in every
            // phase.
            if (AppConfig.getPhase() != Phase.RELEASE) {
                writePushLog(message);
            }
            
            PushController.broadcastPushMessageToListeners(context, message);
        }
    }

    private void writePushLog(String message) {
        LogObjects.PUSH_LOG.debug("try write pushLog  message: " + message);
        // One timestamp feeds both the file name and the log line, so they always agree on the
        // day.
        long timeInMillis = System.currentTimeMillis();
        File externalFile = FileUtils.getExternalFolder(LineCocosApplication.getContext(), "pushlog");
        
        // A null folder means nothing is written and no error is raised.
        if (externalFile != null) {
            FileOutputStream fos = null;
            try {
                Date nowDate = new Date(timeInMillis);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                String stringDate = formatter.format(nowDate);
                // Opened in append mode, so one file per calendar day collects every push, e.g.
                // push_2024-05-01.log.
                fos = new FileOutputStream(externalFile.getAbsolutePath() + "/push_" + stringDate + ".log", true);
                // Each line is tab-separated: date text, message, device UUID; a tab or newline in
                // the message breaks that layout.
                String log = nowDate.toString() + "\t"
                        + message + "\t"
                        + DeviceUUIDUtil.getInstance().getDeviceUUID()+"\n";
                // Encodes with the platform default charset; any write or UUID failure is
                // swallowed and the push is still broadcast.
                fos.write(log.getBytes());
            } catch (Exception e) {
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e2) {
                    }
                }
            }
        }
    }
}
