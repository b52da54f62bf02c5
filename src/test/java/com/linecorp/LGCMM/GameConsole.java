package com.linecorp.LGCMM;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.linecocos.cocos2dx.BridgeCocos2dxToApp;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.gameservers.GameServers;

/**
 * The start command (not a test): launches CubeMasterActivity under Robolectric with the
 * game-servers stand-in, then does the engine's and the user's part from standard input, a line
 * each: "CALLERTYPE METHOD KEY JSON" goes to BridgeCocos2dxToApp.request, "tap TEXT" clicks what
 * shows TEXT, "back" presses back. Data folder: system property gameservers.data.
 */
@RunWith(RobolectricTestRunner.class)
public class GameConsole {

	/** An activity on the stack, with the intent it was started for a result by, if any. */
	private static final class Screen {
		final ActivityController<? extends Activity> controller;
		final Intent startedForResult;

		Screen(ActivityController<? extends Activity> controller, Intent startedForResult) {
			this.controller = controller;
			this.startedForResult = startedForResult;
		}
	}

	private final List<Screen> mStack = new ArrayList<Screen>();

	public static void main(String[] args) {
		Result result = new JUnitCore().run(GameConsole.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		android.content.Context c = RuntimeEnvironment.getApplication();
		String data = System.getProperty("gameservers.data");
		GameServers.start(c.getString(R.string.setting_server_url), c.getString(R.string.setting_secure_server_url),
				data == null ? null : new File(data));
		Cocos2dxActivity.loadNativeLibrary();
		mStack.add(new Screen(Robolectric.buildActivity(CubeMasterActivity.class).setup(), null));
		settle();
		report();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			if (line.equals("back")) {
				Dialog dialog = showingDialog();
				if (dialog != null) {
					dialog.onBackPressed();
				} else {
					top().onBackPressed();
				}
			} else if (line.startsWith("tap ")) {
				tap(line.substring(4));
			} else {
				String[] parts = line.split(" ", 4);
				BridgeCocos2dxToApp.request(parts[2], parts.length > 3 ? parts[3] : "", parts[0], parts[1]);
			}
			settle();
			report();
		}
		while (!mStack.isEmpty()) {
			mStack.remove(mStack.size() - 1).controller.pause().stop().destroy();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Activity top() {
		return mStack.get(mStack.size() - 1).controller.get();
	}

	/** Runs the main looper and lets background work finish: until nothing happened for a second. */
	private void settle() throws InterruptedException {
		long quietSince = System.currentTimeMillis();
		long end = quietSince + 15000;
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				quietSince = System.currentTimeMillis();
			}
			if (followActivities()) {
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(20);
		}
	}

	/** Brings up activities of this app that were started, and hands back results of finished ones. */
	private boolean followActivities() {
		boolean changed = false;
		Screen topScreen = mStack.get(mStack.size() - 1);
		Activity activity = topScreen.controller.get();
		if (activity.isFinishing() && mStack.size() > 1) {
			mStack.remove(mStack.size() - 1);
			topScreen.controller.pause().stop().destroy();
			Activity caller = top();
			if (topScreen.startedForResult != null) {
				shadowOf(caller).receiveResult(topScreen.startedForResult, shadowOf(activity).getResultCode(),
						shadowOf(activity).getResultIntent());
			}
			changed = true;
		}
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (started != null) {
			ComponentName component = started.getComponent();
			Class<? extends Activity> cls = appActivity(component);
			if (cls == null) {
				System.out.println("[app] started outside the app: " + started);
			} else if (cls.isInstance(mStack.get(0).controller.get())) {
				System.out.println("[app] brought to front: " + cls.getSimpleName());
			} else {
				Intent forResult = null;
				for (Screen screen : mStack) {
					org.robolectric.shadows.ShadowActivity.IntentForResult r =
							shadowOf(screen.controller.get()).peekNextStartedActivityForResult();
					if (r != null && r.intent.filterEquals(started)) {
						forResult = shadowOf(screen.controller.get()).getNextStartedActivityForResult().intent;
					}
				}
				mStack.add(new Screen(Robolectric.buildActivity(cls, started).setup(), forResult));
			}
			changed = true;
		}
		return changed;
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Activity> appActivity(ComponentName component) {
		if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			return null;
		}
		try {
			return (Class<? extends Activity>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	private Dialog showingDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private void tap(String text) {
		Dialog dialog = showingDialog();
		View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
		View view = find(root, text);
		if (view == null) {
			System.out.println("[app] nothing shows \"" + text + "\"");
		} else {
			view.performClick();
		}
	}

	private View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if ((view instanceof TextView && text.contentEquals(((TextView) view).getText()))
				|| text.contentEquals(String.valueOf(view.getContentDescription()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void report() {
		System.out.println("[screen] " + top().getClass().getSimpleName());
		Dialog dialog = showingDialog();
		if (dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			StringBuilder buttons = new StringBuilder();
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
				Button button = alert.getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE) {
					buttons.append(" [").append(button.getText()).append(']');
				}
			}
			System.out.println("[dialog] title: " + shadowOf(alert).getTitle() + " | message: "
					+ shadowOf(alert).getMessage() + " | buttons:" + buttons);
		}
	}
}
