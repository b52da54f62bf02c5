package com.linecorp.LGCMM;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import com.nhn.npush.NPushMessaging;

import stubs.gameservers.GameServers;

/**
 * The start command (not a test): launches CubeMasterActivity under Robolectric with the
 * game-servers stand-in, then does the engine's and the user's part from standard input, a line
 * each: "CALLERTYPE METHOD KEY JSON" goes to BridgeCocos2dxToApp.request, "tap TEXT" clicks what
 * shows TEXT (or opens a notification that shows it), "back" presses back, "wait SECONDS" lets that
 * much time pass, "push JSON" hands the app's push service a received push. Data folder: system
 * property gameservers.data.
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

	/**
	 * Index 0 is the launcher and is never popped while input is read. The last entry is the
	 * foreground activity.
	 */
	private final List<Screen> mStack = new ArrayList<Screen>();
	/** Notifications already printed. */
	private final List<Notification> mNotified = new ArrayList<Notification>();
	/** Time that "wait" lines let pass: the device's wall clock is this much ahead of this machine's. */
	private long mWaitedMillis;
	/**
	 * Start ids handed to services count up from 1 across the whole run.
	 */
	private int mServiceStarts;

	public static void main(String[] args) {
		// Running through JUnitCore lets the Robolectric runner set up the device. The exit code
		// is 0 only if run() passed.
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
		// the device plays what sound it is given (the notification's)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// setup() takes the launcher through create, start and resume before any input is read.
		mStack.add(new Screen(Robolectric.buildActivity(CubeMasterActivity.class).setup(), null));
		settle();
		report();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			// Blank lines and lines starting with # are neither echoed nor followed by settle or
			// report.
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			if (line.equals("back")) {
				Dialog dialog = showingDialog();
				if (dialog != null) {
					// A showing dialog takes the back press first, as on a device.
					dialog.onBackPressed();
				} else {
					top().get().onBackPressed();
				}
			} else if (line.startsWith("tap ")) {
				tap(line.substring(4));
			} else if (line.startsWith("wait ")) {
				// Fractional seconds are allowed: "wait 1.5" passes 1500 ms.
				passTime(Math.round(Double.parseDouble(line.substring(5)) * 1000));
			} else if (line.startsWith("push ")) {
				if (!NPushMessaging.deliver(RuntimeEnvironment.getApplication(), line.substring(5))) {
					System.out.println("[app] push not delivered: this device is not registered for pushes");
				}
			} else {
				// The limit of 4 keeps the spaces inside the JSON. With three words the JSON is
				// "", so a line needs at least CALLERTYPE, METHOD and KEY.
				String[] parts = line.split(" ", 4);
				// The bridge takes KEY and JSON first, then CALLERTYPE and METHOD, which is not
				// the input order.
				BridgeCocos2dxToApp.request(parts[2], parts.length > 3 ? parts[3] : "", parts[0], parts[1]);
			}
			settle();
			report();
		}
		// The top activity is paused and stopped first. Then every activity is destroyed, from the
		// top down.
		top().pause().stop();
		while (!mStack.isEmpty()) {
			mStack.remove(mStack.size() - 1).controller.destroy();
		}
		// Runs whatever the teardown posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ActivityController<? extends Activity> top() {
		return mStack.get(mStack.size() - 1).controller;
	}

	/** The clock moves on by millis (the main looper runs through it), and the alarms due by then go off. */
	private void passTime(long millis) {
		// idleFor moves the device clock and runs the main-looper tasks that fall due on the way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		mWaitedMillis += millis;
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// the app sets RTC alarms by this machine's clock (java.util, which Robolectric leaves alone)
			boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
			// RTC alarms compare against this machine's time plus the waited total. An alarm set
			// 60000 ms ahead goes off after "wait 60". Elapsed alarms use the clock idleFor moved.
			if (alarm.triggerAtTime <= (wallClock ? System.currentTimeMillis() + mWaitedMillis : SystemClock.elapsedRealtime())) {
				alarms.fireAlarm(alarm);
			}
		}
	}

	/** Runs the main looper and lets background work finish: until nothing happened for a second. */
	private void settle() throws InterruptedException {
		long quietSince = System.currentTimeMillis();
		// The wait is capped at 15 s even if work keeps arriving, and it ends sooner after one
		// quiet second.
		long end = quietSince + 15000;
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				quietSince = System.currentTimeMillis();
			}
			// The single | runs both each pass. With ||, a started activity would keep a started
			// service waiting for the next pass.
			if (followActivities() | runServices()) {
				quietSince = System.currentTimeMillis();
			}
			// The sleep gives background threads time to post their results.
			Thread.sleep(20);
		}
	}

	/**
	 * Brings up activities of this app that were started, pausing and stopping the one beneath, and
	 * when the top one finishes, hands back its result (if it was started for one) and resumes the one beneath.
	 */
	private boolean followActivities() {
		boolean changed = false;
		Screen topScreen = mStack.get(mStack.size() - 1);
		Activity activity = topScreen.controller.get();
		// The size check keeps the launcher, even when it finishes.
		if (activity.isFinishing() && mStack.size() > 1) {
			mStack.remove(mStack.size() - 1);
			// The order follows the platform: pause the finished activity, deliver its result,
			// bring the one beneath back, then stop and destroy the finished one.
			topScreen.controller.pause();
			if (topScreen.startedForResult != null) {
				shadowOf(top().get()).receiveResult(topScreen.startedForResult, shadowOf(activity).getResultCode(),
						shadowOf(activity).getResultIntent());
			}
			top().restart().resume();
			topScreen.controller.stop().destroy();
			changed = true;
		}
		// Only one start is handled per call. The settle loop keeps calling until none are left.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (started != null) {
			// every start is logged twice, the second time with its request code (-1 for a plain startActivity)
			ShadowActivity.IntentForResult request = shadowOf(top().get()).getNextStartedActivityForResult();
			Class<? extends Activity> cls = appClass(started.getComponent(), Activity.class);
			if (cls == null) {
				System.out.println("[app] started outside the app: " + started);
			} else if (cls.isInstance(mStack.get(0).controller.get())) {
				// the launcher is singleTask: what stands above it closes
				System.out.println("[app] brought to front: " + cls.getSimpleName());
				// Each is only marked finishing here. Later passes pop them one at a time from the
				// top.
				for (Screen screen : mStack.subList(1, mStack.size())) {
					screen.controller.get().finish();
				}
			} else {
				// The one beneath is paused before the new activity is built and stopped after it
				// resumes, as on a device.
				ActivityController<? extends Activity> beneath = top().pause();
				mStack.add(new Screen(Robolectric.buildActivity(cls, started).setup(),
						request != null && request.requestCode >= 0 ? request.intent : null));
				beneath.stop();
			}
			changed = true;
		}
		return changed;
	}

	/** Runs each service of this app that was started, with its intent. */
	private boolean runServices() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (started == null) {
			return false;
		}
		Class<? extends Service> cls = appClass(started.getComponent(), Service.class);
		if (cls == null) {
			System.out.println("[app] service outside the app: " + started);
		} else {
			// Flags are 0. The start id is the next value of the running count.
			Robolectric.buildService(cls, started).create().startCommand(0, ++mServiceStarts);
		}
		return true;
	}

	private <T> Class<? extends T> appClass(ComponentName component, Class<T> type) {
		// An implicit intent has no component. It and any other package's component count as
		// outside the app.
		if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			return null;
		}
		try {
			// asSubclass throws when the class is not a T, and that case also counts as outside
			// the app.
			return Class.forName(component.getClassName()).asSubclass(type);
		} catch (ClassNotFoundException | ClassCastException e) {
			return null;
		}
	}

	private Dialog showingDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private void tap(String text) throws PendingIntent.CanceledException {
		Dialog dialog = showingDialog();
		// While a dialog shows, only its window is searched, not the activity beneath.
		View root = dialog != null ? dialog.getWindow().getDecorView() : top().get().getWindow().getDecorView();
		View view = find(root, text);
		if (view != null) {
			view.performClick();
			return;
		}
		// else a notification that shows it opens, as the shade does
		for (Notification notification : notifications().getAllNotifications()) {
			if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))
					|| text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				// send() starts the notification's intent, which followActivities then picks up as
				// a start.
				notification.contentIntent.send();
				// Robolectric logs the pending intent's own request code; no result is asked for
				shadowOf(top().get()).peekNextStartedActivityForResult().requestCode = -1;
				return;
			}
		}
		System.out.println("[app] nothing shows \"" + text + "\"");
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private View find(View view, String text) {
		// A view that is not VISIBLE hides its whole subtree. The first match in depth-first order
		// wins.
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
		for (Notification notification : notifications().getAllNotifications()) {
			// Each notification object is printed once, on the first report that sees it.
			if (!mNotified.contains(notification)) {
				mNotified.add(notification);
				System.out.println("[notification] " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
						+ " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
		System.out.println("[screen] " + top().get().getClass().getSimpleName());
		Dialog dialog = showingDialog();
		if (dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			StringBuilder buttons = new StringBuilder();
			// Only buttons that exist and are visible are listed.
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
