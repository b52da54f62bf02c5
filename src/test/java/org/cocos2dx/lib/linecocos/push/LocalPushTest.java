/*
 * Checks how LocalPushManager schedules local pushes on the shadowed AlarmManager, and what a
 * fired alarm does: a notification plus a sound, or nothing when push is off or the game is in
 * front. setUp gets the system services and records every MediaPlayer created during a test, so
 * playback can be inspected. fireReservedPush runs reserve, the alarm checks, firing and looper
 * idling in order, and returns the notification under the fixed id, or null when none was shown.
 */
package org.cocos2dx.lib.linecocos.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

	/**
	 * A push with msgid 5 due in 60 seconds; fireReservedPush relies on the 60 s when it checks
	 * the alarm's trigger time.
	 */
	private static final String PUSH = "{\"msgid\":5,\"content\":\"Cubes are full\",\"second\":60}";
	/**
	 * The id every notification lookup here uses; PushServiceTest looks up the same number.
	 */
	private static final int NOTIFICATION_ID = 792234;

	private Application mApp;
	private AlarmManager mAlarms;
	private NotificationManager mNotifications;
	private final List<MediaPlayer> mPlayers = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		mAlarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
		mNotifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// Gives every data source default media info so that shadowed players can prepare and
		// start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// Keeps the players in the order they were created; JUnit makes a new test instance for
		// each test, so the list starts empty every time.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
	}

	/** Reserves PUSH, fires its alarm and lets the broadcast reach the manifest's receiver. */
	private Notification fireReservedPush() {
		assertTrue(LocalPushManager.reserveLocalPush(mApp, PUSH));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(mAlarms).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The trigger must be about 60 s ahead; the 55 s bound leaves slack for the time spent
		// between reserving and this check.
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 55000);
		shadowOf(mAlarms).fireAlarm(alarm);
		// Idling lets the fired broadcast reach its receiver before the notification is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(mNotifications).getNotification(NOTIFICATION_ID);
	}

	@Test
	public void firedAlarmShowsNotificationAndPlaysSound() {
		Notification notification = fireReservedPush();
		assertNotNull(notification);
		assertEquals("LGCMM", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Cubes are full", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Exactly one player must have been created for the sound, and it must be playing.
		assertEquals(1, mPlayers.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mPlayers.get(0)).getState());

		// the tap opens PushLauncherActivity, which clears the notification, brings up the game and finishes
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(PushLauncherActivity.class.getName(), tap.getComponent().getClassName());
		// Creating the activity alone must clear the notification, start the game activity and
		// finish.
		PushLauncherActivity launcher = Robolectric.buildActivity(PushLauncherActivity.class, tap).create().get();
		assertNull(shadowOf(mNotifications).getNotification(NOTIFICATION_ID));
		assertEquals("com.linecorp.LGCMM.CubeMasterActivity", shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void noNotificationWhenNotAllowedOrGameInForeground() {
		// With push disallowed the alarm still fires, but no notification may appear.
		PushController.setIsPushAllow(false);
		assertFalse(PushController.isPushAllow());
		assertNull(fireReservedPush());

		PushController.setIsPushAllow(true);
		// Puts the game activity on top of the running tasks, so the game counts as in the
		// foreground.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(mApp, "com.linecorp.LGCMM.CubeMasterActivity");
		shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		assertNull(fireReservedPush());
		// Neither blocked case may have created a player.
		assertTrue(mPlayers.isEmpty());
	}

	@Test
	public void cancelRemovesAlarms() {
		// A delay of 0 seconds is accepted and scheduled, while -1 below is refused and schedules
		// nothing.
		String other = "{\"msgid\":6,\"content\":\"Event\",\"second\":0}";
		assertTrue(LocalPushManager.reserveLocalPush(mApp, PUSH));
		assertTrue(LocalPushManager.reserveLocalPush(mApp, other));
		assertFalse(LocalPushManager.reserveLocalPush(mApp, "{\"msgid\":7,\"content\":\"x\",\"second\":-1}"));
		// One alarm for each of the two accepted pushes.
		assertEquals(2, shadowOf(mAlarms).getScheduledAlarms().size());

		// Cancelling with PUSH's JSON must remove only that alarm, leaving msgid 6 scheduled.
		LocalPushManager.cancelLocalPush(mApp, PUSH);
		assertEquals(1, shadowOf(mAlarms).getScheduledAlarms().size());
		LocalPushManager.cancelAllLocalPush(mApp);
		assertTrue(shadowOf(mAlarms).getScheduledAlarms().isEmpty());
	}
}
