/*
 * Central hub for push delivery. Online receivers are registered per activity through
 * addPushReceiver and removePushReceiver, keyed by the activity's simple class name and guarded by
 * the class lock. They receive the registration broadcast sent by broadcastRegisteredEvent.
 * broadcastPushMessageToListeners shows a system notification only when pushes are allowed and the
 * main activity is not on top of a lit screen. The allow flag is stored through LCPrefUtil and
 * defaults to true.
 */
package org.cocos2dx.lib.linecocos.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.linecorp.LGCMM.Manifest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.quatenex.android.commons.lang.StringUtils;

import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.push.util.SystemNotificationManager;
import org.cocos2dx.lib.linecocos.utils.LCPrefUtil;
import org.cocos2dx.lib.linecocos.utils.LogObjects;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 푸시 컨트롤러
 *
 */
public final class PushController {

	public static final String INTENT_ACTION_PUSH_RECEIVE = "linecocos.push.action.receive";
	public static final String INTENT_ACTION_PUSH_RECEIVE_LOCAL = "linecocos.push.action.receive.local";
	public static final String INTENT_ACTION_DEVICE_REGISTERED = "linecocos.push.action.registered";
	public static final String INTENT_PARAM_PUSH_DATA = "linecocos.push.param.data";
	public static final String INTENT_PARAM_PUSH_TOKEN = "linecocos.push.param.token";

	/**
	 * Matches only the online message and registration actions, not the local alarm action.
	 */
	private static final IntentFilter PUSH_INTENT_FILTER = new IntentFilter();

	/**
	 * Receivers listed per activity simple class name; two activity classes with the same simple
	 * name in different packages share one list.
	 */
	private static HashMap<String, ArrayList<OnlinePushReceiver>> sListenerMap = new HashMap<String, ArrayList<OnlinePushReceiver>>();


	/** 로컬 푸시 기능을 활성화 할지 */
    public static final boolean LOCAL_PUSH_FUNCTIONAL_ON = true;


	static {
		PUSH_INTENT_FILTER.addAction(INTENT_ACTION_PUSH_RECEIVE);
		PUSH_INTENT_FILTER.addAction(INTENT_ACTION_DEVICE_REGISTERED);

	}


	/**
	 * 푸시 수신자 추가
	 * @param activity 액티비티
	 * @param receiver 수신자
	 */
	synchronized public static void addPushReceiver(final Activity activity, final OnlinePushReceiver receiver) {
		String key = activity.getClass().getSimpleName();
		ArrayList<OnlinePushReceiver> receiverList = sListenerMap.get(key);

		try {
			if (receiverList == null) {
				// First receiver for this activity class: the list is created and stored, then the
				// receiver is registered.
				receiverList = new ArrayList<OnlinePushReceiver>();
				receiverList.add(receiver);

				sListenerMap.put(key, receiverList);

				// Registration failures are caught below, but the receiver stays in the map. Only
				// senders holding the app's signature-level push permission reach the receiver.
				activity.registerReceiver(receiver, PUSH_INTENT_FILTER, Manifest.permission.C2D_MESSAGE, null);
			}
			else {
				// A receiver already listed is unregistered first so it is not registered twice; a
				// new one is appended. Either way it ends registered once.
				if (receiverList.contains(receiver)) {
					activity.unregisterReceiver(receiver);
				} else {
					receiverList.add(receiver);
				}

				activity.registerReceiver(receiver, PUSH_INTENT_FILTER, Manifest.permission.C2D_MESSAGE, null);
			}
		}
		catch (Throwable e) {
			// Failures are logged and swallowed, so callers get no error.
			LogObjects.PUSH_LOG.error(e.getMessage(), e);
		}
	}


	/**
	 * 푸시 수신자 제거
	 * @param activity 액티비티
	 * @param receiver 수신자
	 */
	synchronized public static void removePushReceiver(final Activity activity, final OnlinePushReceiver receiver) {
		String key = activity.getClass().getSimpleName();
		ArrayList<OnlinePushReceiver> receiverList = sListenerMap.get(key);

		if (receiverList != null) {
			// The list entry is removed even if unregistering fails below; an activity class with
			// no list is skipped entirely.
			receiverList.remove(receiver);

			try {
				activity.unregisterReceiver(receiver);
			}
			catch (Throwable e) {
				LogObjects.PUSH_LOG.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * 포그라운드가 아닐 때 푸시 메세지를 시스템 알림으로 표시한다.
	 * @param context 컨텍스트
	 * @param pushMessage 푸시 메세지
	 */
	public static void broadcastPushMessageToListeners(Context context, String pushMessage) {

		// 메세지가 있고 푸시가 허용된 경우
		if(pushMessage != null && pushMessage.length() > 0 && isPushAllow())
		{
			LogObjects.PUSH_LOG.debug("isForgroundPackage : " + isForegroundPackage(LineCocosApplication.getContext()));
			LogObjects.PUSH_LOG.debug("pushData : "+pushMessage);
            LogObjects.PUSH_LOG.debug("=============");

			// While the app is in the foreground, nothing is shown here.
			if(!isForegroundPackage(context)) {
				try {
					JSONObject jobj = new JSONObject(pushMessage);

					// getString throws when "content" is missing, which returns through the catch;
					// empty content also returns, so only messages with text become notifications.
					if(StringUtils.isEmpty(jobj.getString("content"))){
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}

				SystemNotificationManager.attatchNotification(context, pushMessage);
			}
		}
		else{
			LogObjects.PUSH_LOG.debug("push ignored. pushData Empty or push not allowed.");
		}
	}


	/**
	 * 디바이스 등록 이벤트를 수신자들에게 전파한다.
	 */
	public static void broadcastRegisteredEvent(Context context, String pushToken) {
		// Kept to this app's package, delivered to every OnlinePushReceiver registered through
		// PUSH_INTENT_FILTER.
		final Intent intent = new Intent(INTENT_ACTION_DEVICE_REGISTERED);
		intent.putExtra(INTENT_PARAM_PUSH_TOKEN, pushToken);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}


	/**
	 * 푸시 수신여부 체크 프리퍼런스에 저장
	 * @param isAllow 수신여부
	 */
	public static void setIsPushAllow(boolean isAllow){
		LCPrefUtil.getInstance().putBoolean("_PUSH_IS_ALLOWED", isAllow);
	}


	/**
	 * 푸시 수신여부 체크
	 * @return 수신여부
	 */
	public static boolean isPushAllow(){
		// Defaults to true when nothing has been stored yet.
		return LCPrefUtil.getInstance().getBoolean("_PUSH_IS_ALLOWED", true);
	}


	/**
	 * Static-only class; it cannot be instantiated.
	 */
	private PushController() { };


	/**
	 * 현재 실행중인 프로그램이 포그라운드인지 체크
	 * @param context 컨텍스트
	 * @return 체크 결과
	 */
	private static boolean isForegroundPackage(Context context){

		boolean result = false;

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		// With the screen off, the app counts as background, so a notification is posted.
		if (pm.isScreenOn()) {

            // Joined to the package name, so package a.b gives a.b.CubeMasterActivity, which is
            // compared with the top activity of the task list.
            String baseActivityName = "CubeMasterActivity";

            final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the most recent task is examined.
            final List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(1);

            LogObjects.PUSH_LOG.debug("context.getPackageName() : "+context.getPackageName()+"."+baseActivityName);

            String activityClassName = context.getPackageName()+"."+baseActivityName;

            for (final ActivityManager.RunningTaskInfo taskInfo : taskList) {
                LogObjects.PUSH_LOG.debug("current topActivity : "+taskInfo.topActivity);
                if(taskInfo.topActivity.getClassName().equals(activityClassName)){
                    result = true;
                    break;
                }
            }
		}

		return result;
	}


}
