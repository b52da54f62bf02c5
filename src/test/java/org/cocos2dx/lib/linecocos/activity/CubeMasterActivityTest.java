/*
 * Drives CubeMasterActivity under Robolectric against the testing Engine. Engine records engine
 * calls as text lines and keeps bridge replies, which awaitReply returns by request id with a
 * channel and a value. setUp starts Engine, forgets login instances and clears killed processes;
 * tearDown marks the game file loaded again because one test clears it. Requests go through
 * BridgeCocos2dxToApp.request(id, json, caller type, call). Dialogs, toasts, started intents and
 * process kills are read from Robolectric shadows, and the main looper is idled so posted work
 * runs before asserting.
 */
package org.cocos2dx.lib.linecocos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.FrameLayout;

import com.linecorp.LGCMM.CubeMasterActivity;
import com.linecorp.LGCMM.lan.LANBaseActivity;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.linecocos.cocos2dx.BridgeCocos2dxToApp;
import org.cocos2dx.lib.linecocos.testing.Engine;
import org.cocos2dx.lib.linecocos.testing.Logins;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CubeMasterActivityTest {

	/**
	 * Kept so a test can move the launched activity on to pause and stop.
	 */
	private ActivityController<CubeMasterActivity> mController;

	@Before
	public void setUp() throws Exception {
		Engine.start();
		Logins.forgetInstances();
		ShadowProcess.clearKilledProcesses();
	}

	@After
	public void tearDown() {
		Cocos2dxHelper.setGameFileLoaded(true);
	}

	/**
	 * setup runs create through resume, and idling then runs the main-looper work those steps
	 * posted.
	 */
	private CubeMasterActivity launch() {
		mController = Robolectric.buildActivity(CubeMasterActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return mController.get();
	}

	/**
	 * Returns the latest dialog shown by any code, so it must be called right after the step that
	 * opens the wanted dialog.
	 */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void launchSetsUpTheGameAndResumesTheEngine() throws Exception {
		CubeMasterActivity activity = launch();
		List<String> lines = Engine.lines();
		// Engine init must be the very first recorded engine call.
		assertTrue(lines.toString(), lines.get(0).startsWith("[engine] neloInit "));
		assertTrue(lines.contains("[engine] resume"));
		assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
		FrameLayout root = (FrameLayout) activity.findViewById(android.R.id.content);
		// The static banner is attached to the content root but stays hidden until a notice shows
		// it.
		assertEquals(root, CubeMasterActivity.banner.getParent());
		assertEquals(View.GONE, CubeMasterActivity.banner.getVisibility());
		assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg.startsWith(
				"activateApp " + activity.getString(com.linecorp.LGCMM.R.string.facebook_app_id)));

		// Leaving the foreground must pause the engine.
		mController.pause().stop();
		assertTrue(Engine.lines().contains("[engine] pause"));
	}

	@Test
	public void lockScreenLeavesTheEngineToTheUnlock() throws Exception {
		KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
		// Restricted input mode makes the keyguard appear locked, so launch must not resume the
		// engine. The ACTION_USER_PRESENT broadcast then does.
		shadowOf(keyguard).setinRestrictedInputMode(true);
		launch();
		assertFalse(Engine.lines().contains("[engine] resume"));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Engine.lines().contains("[engine] resume"));
	}

	@Test
	public void brokenGameFileOffersOnlyExit() throws Exception {
		// With the game file not loaded, the engine stays paused. The dialog's negative button
		// reads Exit and kills the process.
		Cocos2dxHelper.setGameFileLoaded(false);
		launch();
		assertFalse(Engine.lines().contains("[engine] resume"));
		assertEquals("Exit", dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void bridgeRepliesOnTheCallerTypesChannelOrNotAtAll() throws Exception {
		launch();
		// Each caller type is routed differently. UNKNOWN gets no reply at all, ADS answers with
		// an error naming it, and DATABASE replies on channel 0.
		BridgeCocos2dxToApp.request("u1", "{}", "UNKNOWN", "appVersion");
		BridgeCocos2dxToApp.request("a1", "{}", "ADS", "appVersion");
		BridgeCocos2dxToApp.request("d1", "{}", "DATABASE", "appVersion");
		// An unknown NATIVE call replies on channel 0 with text naming NoSuchMethodException.
		BridgeCocos2dxToApp.request("n1", "{}", "NATIVE", "noSuchCall");
		Engine.Reply missing = Engine.awaitReply("n1");
		assertEquals(0, missing.channel);
		assertTrue(missing.value.contains("NoSuchMethodException"));
		// Input that is not JSON makes the called method throw, which is reported as
		// InvocationTargetException.
		BridgeCocos2dxToApp.request("n2", "not json", "NATIVE", "showWebView");
		assertTrue(Engine.awaitReply("n2").value.contains("InvocationTargetException"));
		assertEquals("no handler : ADS", Engine.awaitReply("a1").json().get("error").getAsString());
		assertEquals(0, Engine.awaitReply("d1").channel);
		// No engine response line may carry id u1, which confirms the unknown caller got nothing.
		for (String line : Engine.lines()) {
			assertFalse(line, line.matches("\\[engine\\] response \\d+ u1 .*"));
		}

		BridgeCocos2dxToApp.request("p1", "{}", "PURCHASE", "noSuchCall");
		// PURCHASE replies on channel 1, unlike NATIVE and DATABASE, which use channel 0.
		assertEquals(1, Engine.awaitReply("p1").channel);
		// The remaining callers reply with their own results: resCode 10004 for RESOURCE and 401
		// for a guest cookie login. An unknown LAN method replies on channel 0, and NELO reports
		// result false.
		BridgeCocos2dxToApp.request("r1", "{}", "RESOURCE", "API_RESOURCE_USE_RESOURCE");
		assertEquals(10004, Engine.awaitReply("r1").json().get("resCode").getAsInt());
		BridgeCocos2dxToApp.request("l1", "{'provider':'guest'}", "LOGIN", "CALLER_LOGIN_COOKIE");
		assertEquals(401, Engine.awaitReply("l1").json().get("resCode").getAsInt());
		BridgeCocos2dxToApp.request("la1", "{'method':'nothing'}", "LAN", "notice");
		assertEquals(0, Engine.awaitReply("la1").channel);
		BridgeCocos2dxToApp.request("ne1", "{}", "NELO", "API_NELO_SEND");
		assertFalse(Engine.awaitReply("ne1").json().get("result").getAsBoolean());
	}

	@Test
	public void termsResultGoesBackToLogin() throws Exception {
		CubeMasterActivity activity = launch();
		BridgeCocos2dxToApp.request("t1", "{}", "LOGIN", "CALLER_LOGIN_GUEST");
		shadowOf(Looper.getMainLooper()).idle();
		// A guest login opens a terms activity for result. Cancelling it with the request's own
		// extras sent back makes the login reply resCode 20001.
		Intent terms = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(terms, Activity.RESULT_CANCELED, new Intent().putExtras(terms));
		assertEquals(20001, Engine.awaitReply("t1").json().get("resCode").getAsInt());
	}

	@Test
	public void blockDialogOpensTheHelpDocumentAndForcedPopupEndsTheProcess() throws Exception {
		CubeMasterActivity activity = launch();
		// The block dialog's positive button shows the close string. Its negative button opens
		// LANBaseActivity without ending the process.
		activity.alertAndExit();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog block = dialog();
		assertEquals(activity.getString(com.linecorp.LGCMM.R.string.block_user_close),
				block.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		block.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent board = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LANBaseActivity.class.getName(), board.getComponent().getClassName());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		// A forced popup notice shows its content as the dialog message. Its positive button opens
		// the given URL and kills the process.
		BridgeCocos2dxToApp.request("f1", "{'method':'LAN_NOTI_METHOD_POPUP_ANDROID','title':'Update','content':'Get the new version','url':'https://localhost/update'}", "LAN", "notice");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Get the new version", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://localhost/update", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void lowMemoryIsAtMost128FreeMegabytes() {
		CubeMasterActivity activity = launch();
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// 128 MiB plus 1048575 bytes is one byte short of 129 MiB and counts as low, while exactly
		// 129 MiB does not. Free memory is therefore judged in whole megabytes, with 128 as the
		// highest low value.
		info.availMem = 128L * 1048576L + 1048575L;
		shadowOf(am).setMemoryInfo(info);
		assertTrue(activity.isLowMemoryDevice());
		info.availMem = 129L * 1048576L;
		shadowOf(am).setMemoryInfo(info);
		assertFalse(activity.isLowMemoryDevice());
	}

	@Test
	public void bannerNoticeShowsAndItsLinksReachToastAndGame() throws Exception {
		CubeMasterActivity activity = launch();
		// Notice option 5 shows the banner with text "New stage", and clicking it shows its link
		// as a toast.
		BridgeCocos2dxToApp.request("b1", "{'method':'LAN_NOTI_METHOD_SHOWNOTI','noticeOption':[5]}", "LAN", "notice");
		Engine.awaitReply("b1");
		assertEquals(View.VISIBLE, CubeMasterActivity.banner.getVisibility());
		assertEquals("New stage", CubeMasterActivity.banner.getText().toString());
		CubeMasterActivity.banner.performClick();
		assertEquals("lgcmm://stage/7", ShadowToast.getTextOfLatestToast());

		// Notice option 4 opens a dialog. Its neutral button sends the link to the game on channel
		// 2 under id LC_LAN_LINK_CALLBACK and starts no activity.
		BridgeCocos2dxToApp.request("b2", "{'method':'LAN_NOTI_METHOD_SHOWNOTI','noticeOption':[4]}", "LAN", "notice");
		Engine.awaitReply("b2");
		dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Engine.Reply link = Engine.awaitReply("LC_LAN_LINK_CALLBACK");
		assertEquals(2, link.channel);
		assertEquals("lgcmm://event/13", link.value);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
