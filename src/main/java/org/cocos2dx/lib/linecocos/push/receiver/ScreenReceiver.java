/*
 * Turns the system's user-present broadcast into a call on the ScreenListener given at
 * construction; any other action, or a null listener, is ignored.
 */
package org.cocos2dx.lib.linecocos.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener when the user unlocks the screen (android.intent.action.USER_PRESENT).
 */
public class ScreenReceiver extends BroadcastReceiver {

	public interface ScreenListener {
		void onScreen();
	}

	private final ScreenListener mListener;

	public ScreenReceiver(ScreenListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()) && mListener != null) {
			mListener.onScreen();
		}
	}
}
