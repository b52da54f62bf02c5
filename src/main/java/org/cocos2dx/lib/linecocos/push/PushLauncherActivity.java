/*
 * Trampoline activity started from a notification. makeStartIntent packs the push message into an
 * extra. When that extra is non-blank, onCreate clears the notification and brings up the main
 * game activity, and it finishes itself in every case.
 */
package org.cocos2dx.lib.linecocos.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.quatenex.android.commons.lang.StringUtils;

import org.cocos2dx.lib.linecocos.push.util.SystemNotificationManager;

public class PushLauncherActivity extends Activity {
	/**
	 * Its own extra key, separate from PushController's, so it pairs only with makeStartIntent.
	 */
	private static final String INTENT_PARAM_PUSH_DATA = "linecocos.android.push.data";


    /**
     * intent 생성
     * @param context 컨텍스트
     * @param pushMessage 푸시 메세지
     * @return Intent
     */
    public static Intent makeStartIntent(final Context context, final String pushMessage) {
		final Intent intent  = new Intent(context, PushLauncherActivity.class);
		intent.putExtra(INTENT_PARAM_PUSH_DATA, pushMessage);

		return intent;
	}


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String pushMessage = getIntent().getStringExtra(INTENT_PARAM_PUSH_DATA);

		// A blank or missing message skips both steps, and the activity just closes.
		if (!StringUtils.isBlank(pushMessage)) {
			SystemNotificationManager.removeNotification(this);
			startActivityByPush(pushMessage);
		}

		// 처리 후 바로 종료한다.
		finish();
	}


    /**
     * push 받은 activity launch 처리
     * @param pushMessage 푸시 메세지
     */
    private void startActivityByPush(final String pushMessage) {
        // Loaded by name at runtime; if the class is absent, the error is printed and nothing
        // starts.
        String className = "com.linecorp.LGCMM.CubeMasterActivity";
        try {
            Class<?> clazz = Class.forName(className);

            Intent intent = new Intent(this, clazz);
            // CLEAR_TOP with SINGLE_TOP reuses a running instance of that activity and clears
            // anything above it, instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
