/*
 * Schedules and cancels local notifications as one-shot alarms. reserveLocalPush reads a delay in
 * seconds from a JSON message and builds a broadcast PendingIntent through createLocalPushSender.
 * It then sets an RTC_WAKEUP alarm, and when the alarm fires the broadcast carries the same JSON
 * to a receiver for the local action. Each scheduled message string is kept in a static list, so
 * cancelAllLocalPush can rebuild the matching PendingIntents and cancel them one by one. The
 * request code comes from msgid, so two messages with the same msgid share one alarm slot and the
 * later reservation replaces the earlier one.
 */
package org.cocos2dx.lib.linecocos.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.utils.LogObjects;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 로컬 푸시 관리자
 *
 */
public class LocalPushManager {

    /**
     * Base for PendingIntent request codes; the message's msgid is added to it, so msgid 5 gives
     * request code 792241.
     */
    private static final int LOCAL_NOTIFICATION_ID = 792236;
    /**
     * Messages reserved and not yet cancelled; the same string can appear more than once, and
     * nothing here removes an entry when its alarm fires.
     */
    private static List<String> _reservedMsgList = new ArrayList<String>();


    /**
     * 로컬 푸시를 예약 등록
     *
     * @param context 컨텍스트
     * @param pushMessage pushMessage
     * @return 성공여부
     */
    public static boolean reserveLocalPush(Context context, String pushMessage) {
        boolean result = false;

        int second = 0;

        try {
            JSONObject pushData = new JSONObject(pushMessage);
            // getInt throws JSONException when "second" is missing or not numeric, which lands in
            // the catch and returns false.
            second = pushData.getInt("second");

            // A negative delay or a null context returns false before anything is scheduled; zero
            // is accepted and fires at once.
            if (context == null || second < 0) {
                return result;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }

        Calendar cal = Calendar.getInstance();
        // The delay is added to the current wall-clock time, so second 3600 fires one hour later.
        cal.add(Calendar.SECOND, second);

        PendingIntent alarmSender = createLocalPushSender(context, pushMessage);
        if (alarmSender != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // set replaces any alarm already holding an equal PendingIntent, that is, one built
            // from the same msgid.
            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmSender);
            // Recorded only after the alarm is set, so a message lacking msgid or content is
            // neither scheduled nor listed.
            _reservedMsgList.add(pushMessage);

            LogObjects.PUSH_LOG.debug("LocalPushManager.reserverLocalPush reserved local push "+second+" second.");

            result = true;
        }

        return result;
    }


    /**
     * 로컬 푸시 예약 취소
     *
     * @param context 컨텍스트
     * @param pushMessage pushMessage
     */
    public static void cancelLocalPush(Context context, String pushMessage) {

        // The PendingIntent is rebuilt from the message and matches the scheduled one through the
        // same msgid, action and category; extras play no part in the match.
        PendingIntent alarmSender = createLocalPushSender(context, pushMessage);
        if (alarmSender != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(alarmSender);
            // Removes every copy of the string, not just the first.
            _reservedMsgList.removeAll(Collections.singleton(pushMessage));
            LogObjects.PUSH_LOG.debug("cancel local Push DONE!");
        }

    }


    /**
     * 로컬 푸시 전부 취소
     *
     * @param context 컨텍스트
     */
    public static void cancelAllLocalPush(Context context) {
        // 파라미터가 다른 푸시들도 존재할수 있으므로 각각 지운다.
        // A copy is walked because cancelLocalPush takes each message off the list.
        for (String pushMsg : new ArrayList<String>(_reservedMsgList)) {
            cancelLocalPush(context, pushMsg);
        }

        _reservedMsgList.clear();

        LogObjects.PUSH_LOG.debug("cancel All local Push DONE!");
    }


    /**
     * PendingIntent 생성
     * @param context 컨텍스트
     * @param pushMessage 푸시메시지
     * @return PendingIntent
     */
    private static PendingIntent createLocalPushSender(Context context, String pushMessage) {

        PendingIntent alarmSender = null;

        final int pushId;

        try {
            JSONObject pushData = new JSONObject(pushMessage);

            // All three keys must exist; otherwise null is returned and callers skip scheduling or
            // cancelling.
            if (pushData.has("msgid") && pushData.has("content") && pushData.has("second")) {
                final Intent intent = new Intent();

                intent.setAction(PushController.INTENT_ACTION_PUSH_RECEIVE_LOCAL);
                intent.putExtra(PushController.INTENT_PARAM_PUSH_DATA, pushMessage);
                intent.addCategory(context.getPackageName());

                // 푸시 아이디는 LOCAL_NOTIFICATION_ID + msgid 로 조합한다.
                pushId = LOCAL_NOTIFICATION_ID+ pushData.getInt("msgid");
                // FLAG_UPDATE_CURRENT keeps an existing PendingIntent for this request code and
                // swaps in the new extras, so the latest message text is the one delivered.
                alarmSender = PendingIntent.getBroadcast(LineCocosApplication.getContext(), pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                LogObjects.PUSH_LOG.debug("push Data : "+pushMessage);

            } else {
                LogObjects.PUSH_LOG.debug("push Data need msgid, content, second at least."+" push Data : "+ pushMessage);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            LogObjects.PUSH_LOG.debug("wrong push Data : "+pushMessage);
        }

        return alarmSender;
    }


}
