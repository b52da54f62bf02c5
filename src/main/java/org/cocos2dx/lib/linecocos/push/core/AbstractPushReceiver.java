package org.cocos2dx.lib.linecocos.push.core;

import android.content.Context;
import android.content.Intent;

import com.nhn.npush.NPushBaseIntentService;

import jp.quatenex.android.commons.lang.StringUtils;

import org.cocos2dx.lib.linecocos.utils.LogObjects;
import org.cocos2dx.lib.linecocos.utils.SingleQueueWorkThread;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 통합푸시 반환값을 받기 위한 Receiver를 구현하기 위한 클래스
 */
public abstract class AbstractPushReceiver extends NPushBaseIntentService {
    /**
     * Every callback below queues its work under this one ID, so messages, errors and registration
     * events run one after another in arrival order.
     */
    private static final String RECEIVE_THREAD_ID = "push_receive_thread";


    /**
     * 통합푸시 서버로부터 푸시를 받은 경우 호출
     * @param context 일반적인 context 객체
     * @param intent  intent. intent.getExtras()에 담겨져 있다.
     * @param message 푸시 payload
     * @param pushMessageId 푸시 타입
     */
    @Override
    protected void onMessage(final Context context, final Intent intent,
            final String message, final int pushMessageId) {
        SingleQueueWorkThread.addWorkAndRun(RECEIVE_THREAD_ID, new Runnable() {
            @Override
            public void run() {
                LogObjects.PUSH_LOG.debug("onMessage intent : " + String.valueOf(intent));
                LogObjects.PUSH_LOG.debug("onMessage payload: " + message);
                // getExtras() can return null for an intent with no extras, which would throw here
                // before the subclass is called.
                LogObjects.PUSH_LOG.debug("onMessage intent getExtras : "
                        + intent.getExtras().toString());
                
                // A payload without a "message" extra is rebuilt as {"content": ...} so subclasses
                // always get a JSON string. If "content" is also missing, JSONObject.put with a
                // null value drops the key and the result is "{}".
                String msgStr = intent.getStringExtra("message");
                if ( StringUtils.isBlank(msgStr) ) {
                    String contentStr = intent.getStringExtra("content");
                    JSONObject json = new JSONObject();
                    try {
                        json.put("content", contentStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    msgStr = json.toString();
                }
                
                AbstractPushReceiver.this.onPushReceivePush(context, intent, msgStr);
            }
        });
    }


    /**
     * 통합푸시 서버로부터 에러를 받은 경우 호출
     * @param context 일반적인 context 객체
     * @param errorMessage errorMessage 값이 있다.
     */
    @Override
    protected void onError(final Context context, final String errorMessage, final int pushMessageId) {
        SingleQueueWorkThread.addWorkAndRun(RECEIVE_THREAD_ID, new Runnable() {
            @Override
            public void run() {
                AbstractPushReceiver.this.onPushRegistrationError(context, errorMessage);
            }
        });
    }


    /**
     * 통합 푸시 서버 등록 처리가 엉료 된 경우 (성공/실패) 호출
     * @param context 일반적인 context 객체
     * @param registrationId registrationId=????? 값이 있음. (등록 실패인 경우 registrationId==null)
     */
    @Override
    protected void onRegistered(final Context context, final String registrationId, final int pushMessageId) {
        SingleQueueWorkThread.addWorkAndRun(RECEIVE_THREAD_ID, new Runnable() {
            @Override
            public void run() {
                // The token is saved only when the subclass returns true, so a subclass can refuse
                // a registration ID, for example a null one from a failed registration.
                if (AbstractPushReceiver.this.onPushRegistratered(context, registrationId)) {
                    PushPreferences.setDeviceToken(context, registrationId);
                }
            }
        });
    }


    /**
     * 통합푸시 서버 해제 처리가 완료된 경우 (성공/실패) 호출
     * @param context 일반적인 context 객체
     * @param registrationId registrationId=????? 값이 있음.
     */
    @Override
    protected void onUnregistered(final Context context, final String registrationId, final int pushMessageId) {
        SingleQueueWorkThread.addWorkAndRun(RECEIVE_THREAD_ID, new Runnable() {
            @Override
            public void run() {
                // The stored token is cleared after the subclass callback runs, whatever the
                // outcome of the unregistration, so the callback can still read the old token.
                AbstractPushReceiver.this.onPushUnRegistratered(context, registrationId);
                PushPreferences.setDeviceToken(context, null);
            }
        });
    }


    /**
     * 푸쉬를 받으면 호출되는 함수
     * 
     * @param context
     * @param intent intent 객체 (intent.getExtras() 에 값이 저장된다.)
     * @param message intent.getExtras()["message"] 필드 값 (값이 없는 경우도 있음)
     */
    public abstract void onPushReceivePush(Context context, Intent intent, String message);


    /**
     * 푸쉬 등록에 오류가 발생하면 호출되는 함수
     * 
     * @param context
     * @param errorMessage
     */
    public abstract void onPushRegistrationError(Context context, String errorMessage);


    /**
     * 푸쉬 등록이 완료되면 호출되는 함수
     * 
     * @param context
     * @param registrationId 통합푸시 세션 ID
     */
    public abstract boolean onPushRegistratered(Context context, String registrationId);


    /**
     * 푸쉬 등록 해제가 완료되면 호출되는 함수
     * 
     * @param context
     * @param registrationId 통합푸시 세션ID
     */
    public abstract void onPushUnRegistratered(Context context, String registrationId);


    /**
     * Context, Intent를 활용하는 작업을 처리하기 위한 클래스
     * event 리시버가 리턴하면 매개변수로 받은 Context, Intent는 null로 세팅하며, 리시버 메소드 호출 중에는 매개변수 그대로 사용한다.
     */
    public abstract class EventReceiveRunnable implements Runnable {
        private Context mContext;
        private Intent mIntent;


        public EventReceiveRunnable(Context context, Intent intent) {
            mContext = context;
            mIntent = intent;
        }


        @Override
        public final void run() {
            run(mContext, mIntent);
            mContext = null;
            mIntent = null;
        }


        public abstract void run(Context context, Intent intent);
    }
}
