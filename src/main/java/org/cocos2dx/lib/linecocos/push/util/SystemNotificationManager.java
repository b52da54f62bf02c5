/*
 * Shows and clears a single status-bar notification for an incoming push. attatchNotification
 * reads the "content" field from the JSON push message and builds a notification whose tap opens
 * PushLauncherActivity carrying the whole message. It posts the notification under a fixed ID, so
 * a new push replaces the previous one, and removeNotification cancels it by the same ID. A
 * notification sound is played at the end whether or not posting succeeded.
 */
package org.cocos2dx.lib.linecocos.push.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.linecorp.LGCMM.R;

import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.push.PushLauncherActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 푸시가 왔을 때 상단에 푸시 메시지 상태바 띄우는 클래스
 */
public class SystemNotificationManager {

    private static final int NOTIFICATION_ID = 792234;


    @SuppressLint("NewApi")
    public static void attatchNotification(Context context,String pushMessage) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier PendingIntent, so a tap
        // delivers the newest message's extras.
        Intent intent = PushLauncherActivity.makeStartIntent(context, pushMessage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,intent,PendingIntent.FLAG_CANCEL_CURRENT);
        
        String notiTitle = context.getString(R.string.app_name);
        
        String notiSpecificMessage;
        try {
            // If the message is not valid JSON or lacks a "content" string, a JSONException is
            // thrown. In that case no notification is posted, but the sound below still plays.
            JSONObject jobj = new JSONObject(pushMessage);
            notiSpecificMessage = jobj.getString("content");
            
            // API 21 and later use the platform builder, which supports lock-screen visibility, an
            // accent colour and a separate large icon. Older versions use NotificationCompat with
            // the app icon as the small icon. The vibration pattern waits 100 ms, vibrates 250 ms,
            // pauses 100 ms, then vibrates 300 ms.
            if ( Build.VERSION.SDK_INT >= 21) {
                Bitmap bm=BitmapFactory.decodeResource(context.getResources(),R.drawable.icon);
                Notification noti = new Notification.Builder(context)
                    .setContentTitle(notiTitle)
                    .setContentText(notiSpecificMessage) 
                    .setTicker(notiSpecificMessage)
                    .setVibrate(new long[] {100, 250, 100, 300})
                    .setContentIntent(contentIntent)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setColor(0xFF707070)
                    .setLargeIcon(bm)
                    .setSmallIcon(R.drawable.noti_icon)
                    .build();
                
                notificationManager.notify(NOTIFICATION_ID, noti);
            } else {
                Notification noti = new NotificationCompat.Builder(context)
                .setContentTitle(notiTitle)
                .setContentText(notiSpecificMessage) 
                .setTicker(notiSpecificMessage)
                .setVibrate(new long[] {100, 250, 100, 300})
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.icon)
                .getNotification();
        
                notificationManager.notify(NOTIFICATION_ID, noti);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LineCocosApplication.getInstance().playNotiFxSound("sounds/cube_push.ogg");
    }


    public static void removeNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }


    @SuppressWarnings("unused")
    private static int getPushIconRes(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        String iconResName = "icon";

        return context.getResources().getIdentifier(iconResName, "drawable",
                context.getPackageName());
    }

}
