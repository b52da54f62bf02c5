/*
 * Runs the push service through registration, a failed registration and incoming messages, with
 * the game servers up. Services that the code starts are replayed by deliver, which builds
 * NPushIntentService with the captured intent and starts it, as Android would after a startService
 * call. The work happens on background threads and the main looper, so await checks a condition
 * while idling the looper and fails after ten seconds. Token state is read back through
 * PushPreferences, broadcasts through the shadow application, and notifications through the shadow
 * NotificationManager.
 */
package org.cocos2dx.lib.linecocos.push.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.linecorp.LGCMM.Manifest;
import com.linecorp.LGCMM.NPushIntentService;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.linecocos.cocos2dx.model.UserData;
import org.cocos2dx.lib.linecocos.push.OfflinePushManager;
import org.cocos2dx.lib.linecocos.push.OnlinePushReceiver;
import org.cocos2dx.lib.linecocos.push.PushController;
import org.cocos2dx.lib.linecocos.testing.Engine;
import org.cocos2dx.lib.linecocos.utils.FileUtils;
import org.cocos2dx.lib.linecocos.utils.SingleQueueWorkThread;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	private Application mApp;

	@Before
	public void setUp() throws Exception {
		// Registration talks to these servers, so they are started before every test.
		Engine.startServers();
		mApp = RuntimeEnvironment.getApplication();
	}

	/** Starts the push service with intent, as Android does for a startService call. */
	private static void deliver(Intent intent) {
		// Fails early if the captured intent is not for the push service.
		assertEquals(NPushIntentService.class.getName(), intent.getComponent().getClassName());
		// startCommand(0, 1) passes no flags and start id 1, which is enough for a single
		// delivery.
		Robolectric.buildService(NPushIntentService.class, intent).create().startCommand(0, 1);
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void registrationPostsTokenKeepsItAndBroadcasts() throws Exception {
		// A signed-in user; the second half shows that without user and access values the token is
		// dropped instead of kept.
		UserData.getInstance().init("mid1", "user1", false, "access1");
		OfflinePushManager.getInstance().register(mApp);
		// register only asks for the service to start; delivering that intent is what runs the
		// registration.
		deliver(shadowOf(mApp).getNextStartedService());
		await(() -> PushPreferences.getDeviceToken(mApp) != null);
		String token = PushPreferences.getDeviceToken(mApp);
		boolean broadcast = false;
		// The broadcast counts only if it carries the stored token and is limited to this app's
		// package.
		for (Intent sent : shadowOf(mApp).getBroadcastIntents()) {
			broadcast |= PushController.INTENT_ACTION_DEVICE_REGISTERED.equals(sent.getAction())
					&& token.equals(sent.getStringExtra(PushController.INTENT_PARAM_PUSH_TOKEN))
					&& mApp.getPackageName().equals(sent.getPackage());
		}
		assertTrue(broadcast);

		// without a signed-in user the device is unregistered and the token dropped
		UserData.getInstance().init("mid1", "", false, "");
		OfflinePushManager.getInstance().register(mApp);
		deliver(shadowOf(mApp).getNextStartedService());
		// The token becoming null shows the device was unregistered.
		await(() -> PushPreferences.getDeviceToken(mApp) == null);
	}

	@Test
	public void pushReceiverHearsTheRegistrationFromHoldersOfThePushPermission() throws Exception {
		final String[] heard = new String[1];
		// Registers a receiver for the device-registered broadcast, tied to a newly created
		// activity.
		PushController.addPushReceiver(Robolectric.buildActivity(Activity.class).create().get(), new OnlinePushReceiver() {
			@Override
			public void onDeviceRegistered(String pushToken) {
				heard[0] = pushToken;
			}
		});
		PushController.broadcastRegisteredEvent(mApp, "token1");
		// The broadcast reaches the receiver on the main looper, so idle before reading heard.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("token1", heard[0]);
		// Every receiver for the registered action must require the push permission, so only
		// senders holding it can reach it.
		for (ShadowApplication.Wrapper registered : shadowOf(mApp).getRegisteredReceivers()) {
			if (registered.intentFilter.hasAction(PushController.INTENT_ACTION_DEVICE_REGISTERED)) {
				assertEquals(Manifest.permission.C2D_MESSAGE, registered.broadcastPermission);
			}
		}
	}

	@Test
	public void failedRegistrationKeepsEarlierToken() throws Exception {
		// Seeds a token that the failed registration must leave untouched.
		PushPreferences.setDeviceToken(mApp, "earlier");
		// the SDK reports a failed registration with no id; the server refuses a registration without a token
		NPushIntentService service = Robolectric.buildService(NPushIntentService.class).create().get();
		// A null id with code 17 is the failure case this test feeds in.
		service.onRegistered(mApp, null, 17);
		CountDownLatch done = new CountDownLatch(1);
		// The push_receive_thread queue runs its work in the order added, so when this latch
		// counts down, the work onRegistered queued before it has finished.
		SingleQueueWorkThread.addWorkAndRun("push_receive_thread", done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals("earlier", PushPreferences.getDeviceToken(mApp));
	}

	@Test
	public void receivedPushIsLoggedAndShownBlankOneDropped() throws Exception {
		NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// The push log is written to external storage, so it is marked mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// One log file per day, named push_ followed by today's date as yyyy-MM-dd.
		File log = new File(FileUtils.getExternalFolder(mApp, "pushlog"),
				"push_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");

		// A message of only spaces must be dropped: no log file and no notification.
		new NPushIntentService().onPushReceivePush(mApp, new Intent(), "  ");
		assertFalse(log.exists());
		assertNull(shadowOf(notifications).getNotification(792234));

		String message = "{\"content\":\"A gift arrived\"}";
		// A real message reaches the service as the message extra, just as a delivered push would.
		deliver(new Intent(mApp, NPushIntentService.class).putExtra("message", message));
		await(() -> shadowOf(notifications).getNotification(792234) != null);
		Notification notification = shadowOf(notifications).getNotification(792234);
		assertEquals("A gift arrived", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The log line holds the raw message with a tab on each side.
		assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("\t" + message + "\t"));
	}
}
