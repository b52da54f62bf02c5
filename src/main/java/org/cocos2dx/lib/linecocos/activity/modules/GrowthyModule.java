package org.cocos2dx.lib.linecocos.activity.modules;

import android.content.Context;

import com.linecorp.common.android.growthy.GrowthyManager;

import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

/**
 * Growthy analytics: one module at a time, for the logged-in user (mid), or before any login one
 * for the app without a user. Its service runs while the game is in front.
 */
public class GrowthyModule {

	private static GrowthyModule sInstance;

	private final GrowthyManager mManager;

	private GrowthyModule(Context context, String mid, String userType) {
		mManager = new GrowthyManager(context.getApplicationContext(), mid, userType);
	}

	/** The user's module takes the place of the earlier one, whose service stops. */
	public static synchronized void createInstance(Context context, String mid, String userType) {
		LogObjects.GROWTHY_LOG.debug("createInstance : " + userType);
		if (sInstance != null) {
			// Stopped before it is replaced, since nothing else will reach the old manager
			// afterwards.
			sInstance.stopService();
		}
		sInstance = new GrowthyModule(context, mid, userType);
	}

	public static synchronized GrowthyModule getInstance() {
		// No module yet: one is made without a user, with null mid and userType.
		if (sInstance == null) {
			sInstance = new GrowthyModule(LineCocosApplication.getContext(), null, null);
		}
		return sInstance;
	}

	public void startService() {
		mManager.start();
	}

	public void stopService() {
		mManager.stop();
	}
}
