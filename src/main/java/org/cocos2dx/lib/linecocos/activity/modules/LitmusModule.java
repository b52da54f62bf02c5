package org.cocos2dx.lib.linecocos.activity.modules;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.linecorp.mobilesec.litmus.IntegrityCheckError;
import com.linecorp.mobilesec.litmus.LitmusLine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.cocos2dx.AppToCocos2dx;
import org.cocos2dx.lib.linecocos.cocos2dx.NativeJsonResponseGenerator;
import org.cocos2dx.lib.linecocos.cocos2dx.handler.ForceExitListener;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

/**
 * The game's integrity checks through the integrity library (LitmusLine): readied with the
 * activity, brought up to date on each resume, run when asked. A detection (root, a cheat tool, an
 * emulator, a failed package integrity check) goes to the ForceExitListener. The library's network
 * and blocking calls run in order on one background thread.
 */
public class LitmusModule {

	/**
	 * One thread, so init, each update and each check run in the order they were queued, across
	 * all modules. As a daemon thread it never keeps the process alive.
	 */
	private static final ExecutorService sWorker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "litmus");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Activity mActivity;
	private final Context mContext;
	private final ForceExitListener mForceExitListener;
	private final LitmusLine mLitmus = new LitmusLine();

	public LitmusModule(Activity activity, ForceExitListener forceExitListener) {
		mActivity = activity;
		mContext = activity.getApplicationContext();
		mForceExitListener = forceExitListener;
		// Init is queued first, so every later update or check on this worker runs after it.
		sWorker.execute(new Runnable() {
			@Override
			public void run() {
				LogObjects.LITMUS_LOG.debug("init : " + mLitmus.LitmusInit(mContext));
			}
		});
	}

	public void onResume() {
		sWorker.execute(new Runnable() {
			@Override
			public void run() {
				LogObjects.LITMUS_LOG.debug("update : " + mLitmus.LitmusUpdate(mContext));
			}
		});
	}

	/**
	 * Runs the checks; a detection goes to onForceExit. With a callback key (the game's getKeyData)
	 * the game gets what they found: {"root","cheat","emulator","integrity"}, true where found.
	 */
	public void setBoyAndGoToClub(final String idx) {
		sWorker.execute(new Runnable() {
			@Override
			public void run() {
				JsonObject found = new JsonObject();
				try {
					// Any exception in the checks gives an error reply and no force exit.
					found.addProperty("root", mLitmus.CheckRoot());
					found.addProperty("cheat", !mLitmus.CheckGameCheat().isEmpty());
					found.addProperty("emulator", mLitmus.CheckAvd() || mLitmus.CheckBlueStacks());
					found.addProperty("integrity", integrityFailed());
				} catch (Exception e) {
					LogObjects.LITMUS_LOG.error(e.getMessage(), e);
					reply(idx, NativeJsonResponseGenerator.getErrJsonString("litmus check error : " + e.getMessage()));
					return;
				}
				// Keys come in the order they were added, so root is looked at first. The break
				// means onForceExit is called at most once per run.
				for (String check : found.keySet()) {
					if (found.get(check).getAsBoolean()) {
						LogObjects.LITMUS_LOG.warn("detected : " + check);
						// The listener always runs on the UI thread.
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mForceExitListener.onForceExit();
							}
						});
						break;
					}
				}
				// Also sent after a detection, with every result. For example,
				// {"root":false,"cheat":false,"emulator":true,"integrity":false} forced one exit.
				reply(idx, NativeJsonResponseGenerator.getSuccessJsonString(found));
			}
		});
	}

	private boolean integrityFailed() {
		try {
			// A nonzero result counts as failed.
			return mLitmus.CheckIntegrity() != 0;
		} catch (IntegrityCheckError e) {
			// A check that cannot run also counts as a detection.
			return true;
		}
	}

	private static void reply(String idx, String json) {
		// A null or empty key means no one waits, so nothing is sent.
		if (idx != null && idx.length() > 0) {
			AppToCocos2dx.nativeResponse(idx, json, AppToCocos2dx.LC_NATIVE_RESPONSE);
		}
	}

	/**
	 * The game user's id and version, kept by the library and sent with what it reports (the app id
	 * is none of the library's settings).
	 */
	public static void setGameInfo(String userId, String appId, String version) {
		LitmusLine.setGameUserID(LineCocosApplication.getContext(), userId);
		LitmusLine.setGameVersion(version);
	}
}
