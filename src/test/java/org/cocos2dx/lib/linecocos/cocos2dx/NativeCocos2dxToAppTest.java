/*
 * Tests the NATIVE bridge methods as the game calls them. Each call goes through
 * BridgeCocos2dxToApp.request with a key, a JSON argument and a method name, and the reply comes
 * back through Engine on channel 0. The helpers build on each other: call checks the channel, ok
 * also requires result true, and response returns the response field as a string. setUp resets
 * process-wide state (the active Facebook session and NationUtil's cached SIM nation code) and
 * builds a CubeMasterActivity, whose started activities, views and services the tests inspect.
 * Dialog work lands on the main looper, so those tests idle it before looking.
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.facebook.Session;
import com.google.gson.JsonObject;
import com.linecorp.LGCMM.CubeMasterActivity;
import com.linecorp.LGCMM.NPushIntentService;
import com.linecorp.LGCMM.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.cocos2dx.lib.linecocos.testing.Engine;
import org.cocos2dx.lib.linecocos.utils.NationUtil;
import org.cocos2dx.lib.linecocos.webview.WebViewActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class NativeCocos2dxToAppTest {

	private CubeMasterActivity activity;

	@Before
	public void setUp() throws Exception {
		Engine.start();
		// a new process: no Facebook session yet, no SIM country read yet
		Session.setActiveSession(null);
		// mSimNationCode is static. Clearing it by reflection lets each test's SIM country take
		// effect.
		Field sim = NationUtil.class.getDeclaredField("mSimNationCode");
		sim.setAccessible(true);
		sim.set(null, null);
		activity = Robolectric.buildActivity(CubeMasterActivity.class).setup().get();
	}

	/** The game's request as the engine hands it on, and its reply (channel 0). */
	private static JsonObject call(String key, String method, String json) throws Exception {
		BridgeCocos2dxToApp.request(key, json, "NATIVE", method);
		Engine.Reply reply = Engine.awaitReply(key);
		assertEquals(0, reply.channel);
		return reply.json();
	}

	/** A success reply. */
	private static JsonObject ok(String key, String method, String json) throws Exception {
		JsonObject reply = call(key, method, json);
		assertTrue(reply.toString(), reply.get("result").getAsBoolean());
		return reply;
	}

	private static String response(String key, String method, String json) throws Exception {
		return ok(key, method, json).get("response").getAsString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean answered(String key) {
		// A reply shows in Engine's lines as "response 0 <key> ". The trailing space keeps key "a"
		// from matching a line written for key "ab".
		return Engine.lines().toString().contains("response 0 " + key + " ");
	}

	@Test
	public void deviceInfoComesFromSettingsAndTheDevice() throws Exception {
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM country "jp" backs the expected market country "JP", and this operator string is
		// expected back as MobileCountryNetworkCode.
		shadowOf(phone).setSimCountryIso("jp");
		shadowOf(phone).setNetworkOperator("44010");
		PackageInfo line = new PackageInfo();
		line.packageName = "jp.quatenex.line.android";
		shadowOf(activity.getPackageManager()).installPackage(line);
		// Registers the data directory with 100 total, 20 free and 10 available blocks. The
		// expected available space is available blocks times Robolectric's 4096-byte block size:
		// 10 * 4096 = 40960.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
		String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		String appId = activity.getString(R.string.setting_line_channel_id);

		assertEquals(version, response("v", "appVersion", ""));
		JsonObject info = ok("info", "getAppInfo", "").getAsJsonObject("response");
		assertEquals(appId, info.get("appId").getAsString());
		assertEquals(Build.VERSION.RELEASE, info.get("deviceVersion").getAsString());
		assertEquals(activity.getString(R.string.setting_market_id), response("market", "getMarketId", ""));
		assertEquals("JP", response("country", "getMarketCountryCode", ""));
		// The UUID must be 1 to 32 lowercase hex digits.
		assertTrue(response("uuid", "getUUID", "").matches("[0-9a-f]{1,32}"));
		// The package installed above makes this report "true".
		assertEquals("true", response("line", "isInstalledLine", ""));
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.linecorp.LGCMM/",
				response("dir", "getExternalDir", ""));
		// a language the game keeps (setNativeUserDefault) wins over the device's
		ok("keep", "setNativeUserDefault", "{\"key\":\"LANGUAGE_TYPE_SETTING_KEY\",\"value\":\"ja\"}");
		assertEquals("ja", response("lang", "getAcceptLanguage", ""));
		assertTrue(response("ua", "getUserAgent", "").startsWith(appId + "/" + version + " (Android "));
		assertEquals(activity.getString(R.string.setting_phase), response("phase", "getPhase", ""));
		JsonObject network = ok("net", "getNativeNetworkInfo", "").getAsJsonObject("response");
		// Robolectric's device has mobile data and no wifi
		assertEquals("3G", network.get("ConnectStatus").getAsString());
		assertEquals("44010", network.get("MobileCountryNetworkCode").getAsString());
		// The expected count is the number of cpuN entries in this directory on the machine
		// running the test, not a fixed number.
		String[] cpus = new File("/sys/devices/system/cpu/").list((dir, name) -> name.matches("cpu[0-9]+"));
		assertEquals(String.valueOf(cpus.length), response("cpu", "getCpuCoreCount", ""));
		assertEquals(String.valueOf(10 * 4096), response("space", "getAvailableSpace", "{\"isExternal\":false}"));
	}

	@Test
	public void webViewsAndLinksOverTheGame() throws Exception {
		ok("web", "showWebView", "{\"url\":\"https://localhost/notice\",\"title\":\"Notice\",\"type\":\"notice\"}");
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://localhost/notice", web.getStringExtra("WEBVIEW_URL"));
		assertEquals("Notice", web.getStringExtra("WEBVIEW_TITLE"));

		ok("link", "linkExternal", "{\"url\":\"https://localhost/help\"}");
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://localhost/help", link.getDataString());

		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		// The test expects width 30 to come out as a 60-pixel view with isHD true. x may be
		// fractional, as 1.5 is here.
		ok("add", "addMiniWebview", "{\"html\":\"<p>event</p>\",\"x\":1.5,\"y\":2,\"width\":30,\"height\":40,\"isHD\":true}");
		WebView mini = (WebView) content.getChildAt(content.getChildCount() - 1);
		assertEquals("<p>event</p>", shadowOf(mini).getLastLoadDataWithBaseURL().data);
		assertEquals(60, mini.getLayoutParams().width);
		ok("hide", "hideMiniWebview", "");
		// hide and show toggle the same view between GONE and VISIBLE, and remove detaches it from
		// the content frame.
		assertEquals(View.GONE, mini.getVisibility());
		ok("show", "showMiniWebview", "");
		assertEquals(View.VISIBLE, mini.getVisibility());
		ok("remove", "removeMiniWebview", "");
		assertNull(mini.getParent());

		// With no playVideoHandler set, playVideo answers result false with that error.
		JsonObject video = call("video", "playVideo", "{\"filename\":\"intro\",\"extension\":\"mp4\"}");
		assertFalse(video.get("result").getAsBoolean());
		assertEquals("please set playVideoHandler", video.get("error").getAsString());
	}

	/**
	 * Dialog requests are not awaited: the helper idles the looper so the dialog is shown, then
	 * returns the latest one.
	 */
	private static AlertDialog dialog(String key, String method, String json) {
		BridgeCocos2dxToApp.request(key, json, "NATIVE", method);
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void dialogsAnswerWhenAButtonIsTapped() throws Exception {
		AlertDialog alert = dialog("alert", "alertDialog", "{\"title\":\"Notice\",\"msg\":\"Maintenance\"}");
		assertEquals("Maintenance", shadowOf(alert).getMessage().toString());
		// No reply is sent while the dialog is open. It only comes after a button is tapped.
		assertFalse(answered("alert"));
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button answers resCode 0, and the confirm's negative button answers 1.
		assertEquals(0, Engine.awaitReply("alert").json().get("resCode").getAsInt());

		AlertDialog confirm = dialog("confirm", "confirmDialog", "{\"title\":\"Buy\",\"msg\":\"Sure?\"}");
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(1, Engine.awaitReply("confirm").json().get("resCode").getAsInt());
	}

	@Test
	public void pushSettingDecidesLocalPushes() throws Exception {
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		String push = "{\"msgid\":5,\"content\":\"Cubes are full\",\"second\":60}";
		// off for server pushes too: the device's push registration is dropped
		ok("off", "markPushAllow", "{\"switch\":false}");
		// Switching pushes off starts NPushIntentService.
		assertEquals(NPushIntentService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals("false", response("allowed1", "isPushAllowed", ""));
		assertEquals("local push is not allowed now", call("refused", "reserveLocalPush", push).get("error").getAsString());

		// With onlylocal true, turning pushes back on starts no service, so the queue of started
		// services stays empty.
		ok("on", "markPushAllow", "{\"switch\":true,\"onlylocal\":true}");
		assertNull(shadowOf(activity.getApplication()).getNextStartedService());
		assertEquals("true", response("allowed2", "isPushAllowed", ""));
		ok("reserve", "reserveLocalPush", push);
		// One reservation schedules exactly one alarm, and cancelLocalPush removes it.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		ok("cancel", "cancelLocalPush", "");
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	@Test
	public void copyDefaultFileCopiesTheDatabasesWithoutAReply() throws Exception {
		// This request is fired without call() because no reply is expected. The looper is idled
		// before the files are compared.
		BridgeCocos2dxToApp.request("copy", "", "NATIVE", "copyDefaultFile");
		idle();
		for (String db : new String[] { "game_tip/game_tip.db", "lang_msg/lang_msg.db" }) {
			// Each asset under res/ must appear byte for byte under the files directory's .res/
			// with the same relative path.
			File copy = new File(activity.getFilesDir(), ".res/" + db);
			assertArrayEquals(activity.getAssets().open("res/" + db).readAllBytes(), Files.readAllBytes(copy.toPath()));
		}
		assertFalse(answered("copy"));
	}

	@Test
	public void keyDataGrowthyAndTheirReplies() throws Exception {
		JsonObject found = ok("key", "getKeyData", "").getAsJsonObject("response");
		// Every check reports false on Robolectric. The exact string also fixes the order of the
		// keys.
		assertEquals("{\"root\":false,\"cheat\":false,\"emulator\":false,\"integrity\":false}", found.toString());

		ok("growthy", "startGrowthy", "{\"mId\":\"m7\",\"userType\":\"LINE\"}");
		List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("Growthy");
		// Only the last Growthy entry is checked. It must start with the given mid and user type.
		assertTrue(events.get(events.size() - 1).msg.startsWith("start user=m7 type=LINE "));
	}

	@Test
	public void facebookLoginTokenPostAndLogout() throws Exception {
		// Before any login there is no platform: the reply's error is an empty string.
		assertEquals("", call("platform1", "getLoggedInPlatform", "").get("error").getAsString());
		ok("login", "loginWithPermissions", "");
		assertEquals("FB", response("platform2", "getLoggedInPlatform", ""));
		String token = Session.getActiveSession().getAccessToken();
		assertFalse(token.isEmpty());
		assertEquals(token, response("token1", "getAccessToken", ""));
		// the login asks for FacebookUtils' default permissions, only to read
		assertEquals("[email, public_profile, user_friends]", Session.getActiveSession().getPermissions().toString());
		// canPublish answers false, since only read permissions were requested.
		assertFalse(call("publish", "canPublish", "").get("result").getAsBoolean());

		File png = new File(activity.getCacheDir(), "score.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// An 8x8 PNG in the cache directory is the image to post. A path with no file behind
			// it makes the same request answer result false.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ok("post", "requestWithGraphPath", "{\"imagePath\":\"" + png.getPath() + "\",\"message\":\"my score\"}");
		String missing = new File(activity.getCacheDir(), "none.png").getPath();
		assertFalse(call("post2", "requestWithGraphPath", "{\"imagePath\":\"" + missing + "\",\"message\":\"x\"}").get("result").getAsBoolean());

		// clearFBToken empties the reported token. logout then leaves no logged-in platform, so
		// getLoggedInPlatform answers result false.
		ok("clear", "clearFBToken", "");
		assertEquals("", response("token2", "getAccessToken", ""));
		ok("logout", "logout", "");
		assertFalse(call("platform3", "getLoggedInPlatform", "").get("result").getAsBoolean());
	}
}
