/*
 * Stand-in for the integrity library's checks. The checks that need nothing from the library's
 * server look at the device itself (root: release tags and the su binary; emulator: the build;
 * adb: the setting). The ones that look for what the server's configuration lists (cheat tools,
 * BlueStacks, Mobizen, a block order) find nothing, since no configuration arrives here.
 */
package com.linecorp.mobilesec.litmus;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Supplier;

final class Checker {

	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su" };

	private static Timer rootTimer;
	private static Timer cheatTimer;

	private Checker() {
	}

	static boolean isBlocked() {
		return false;
	}

	static boolean checkRoot(Context context, String key) {
		if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
			return true;
		}
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	static boolean checkAvd(Context context) {
		return Build.FINGERPRINT.startsWith("generic") || "goldfish".equals(Build.HARDWARE)
				|| "ranchu".equals(Build.HARDWARE);
	}

	static boolean checkAdb(Context context) {
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
	}

	/** The cheat tools found, by name; the list to look for is the server's. */
	static Bundle checkGameCheat(Context context, String key, String secret) {
		return new Bundle();
	}

	static boolean checkBlueStacks(Context context, String key) {
		return false;
	}

	/** 0, or LitmusLine.MOBIZEN_USB / MOBIZEN_OTHER for a Mobizen connection found. */
	static int checkMobizen(Context context, String key) {
		return 0;
	}

	static synchronized boolean startRoot(final Context context, int interval, Handler handler, final String key) {
		if (rootTimer != null) {
			return false;
		}
		rootTimer = repeat(interval, handler, LitmusLine.CHECK_ROOT, () -> {
			Bundle bundle = new Bundle();
			bundle.putBoolean(LitmusLine.LITMUS_KEY, checkRoot(context, key));
			return bundle;
		});
		return true;
	}

	static synchronized boolean stopRoot() {
		if (rootTimer == null) {
			return false;
		}
		rootTimer.cancel();
		rootTimer = null;
		return true;
	}

	static synchronized boolean startGameCheat(final Context context, int interval, Handler handler,
			final String key, final String secret) {
		if (cheatTimer != null) {
			return false;
		}
		cheatTimer = repeat(interval, handler, LitmusLine.CHECK_GAMECHEAT, () -> {
			Bundle bundle = new Bundle();
			bundle.putBundle(LitmusLine.LITMUS_KEY, checkGameCheat(context, key, secret));
			return bundle;
		});
		return true;
	}

	static synchronized boolean stopGameCheat() {
		if (cheatTimer == null) {
			return false;
		}
		cheatTimer.cancel();
		cheatTimer = null;
		return true;
	}

	/** Runs the check every interval ms, sending its result to the handler as the Handler forms of LitmusLine do. */
	private static Timer repeat(int interval, final Handler handler, final int what, final Supplier<Bundle> check) {
		Timer timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(what);
				msg.setData(check.get());
				handler.sendMessage(msg);
			}
		}, 0, interval);
		return timer;
	}
}
