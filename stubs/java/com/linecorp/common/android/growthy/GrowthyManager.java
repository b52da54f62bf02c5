/*
 * Stand-in for Growthy's analytics SDK (GrowthyManager): keeps the address the app was launched
 * with and one user's session, and writes each event it would send to logcat (tag "Growthy"):
 *   start user=MID type=USER_TYPE launch=URI
 *   stop user=MID
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

public class GrowthyManager {

	private static final String TAG = "Growthy";
	private static final String PREFS = "growthy";
	private static final String LAUNCH_URI = "launch_uri";

	private final Context mContext;
	private final String mUserId;
	private final String mUserType;
	private boolean mStarted;

	/** A manager for the user (null before any login: the app's sessions without a user). */
	public GrowthyManager(Context context, String userId, String userType) {
		mContext = context;
		mUserId = userId;
		mUserType = userType;
	}

	/** Keeps the address the app was launched with (null for none) for the sessions that follow. */
	public static void saveLaunchUri(Context context, Uri uri) {
		prefs(context).edit().putString(LAUNCH_URI, uri == null ? null : uri.toString()).apply();
	}

	public synchronized void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		Log.i(TAG, "start user=" + mUserId + " type=" + mUserType + " launch="
				+ prefs(mContext).getString(LAUNCH_URI, ""));
	}

	public synchronized void stop() {
		if (!mStarted) {
			return;
		}
		mStarted = false;
		Log.i(TAG, "stop user=" + mUserId);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
