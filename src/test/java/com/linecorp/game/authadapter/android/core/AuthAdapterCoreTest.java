/*
 * Drives AuthAdapterCore under Robolectric against the game server at setting_server_url, and
 * against a local HttpServer in one case. Each test first logs in a new guest through
 * LoginConfigure, then checks verify and getMergeData answers: success, 401 for a forged login, a
 * fixed code with no stored login, and an answer without a game token. Every listener appends a
 * "code value" string to answers. await runs the main looper until one appears and takes the
 * oldest, so answers are checked one at a time in arrival order.
 */
package com.linecorp.game.authadapter.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linecorp.LGCMM.R;
import com.linecorp.game.authadapter.android.domain.ReqGetFriends;
import com.linecorp.game.authadapter.android.domain.ReqGetScores;
import com.linecorp.game.authadapter.android.domain.ReqVerifyData;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.elvivan.android.sdk.LineSdkContextManager;

import org.cocos2dx.lib.linecocos.line.LineAuthAPI;
import org.cocos2dx.lib.linecocos.line.login.LoginConfigure;
import org.cocos2dx.lib.linecocos.line.login.LoginConfigureListener;
import org.cocos2dx.lib.linecocos.testing.Engine;
import org.cocos2dx.lib.linecocos.testing.Logins;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthAdapterCoreTest {

	/**
	 * Filled by listener callbacks and emptied only by await, one entry per callback. An entry
	 * left over means an extra callback.
	 */
	private final List<String> answers = new ArrayList<String>();

	/**
	 * A verify answer records its game token and a merge answer its merged JSON, each after the
	 * code and a space. An empty value leaves just the trailing space, as in "131091 ".
	 */
	private final AuthAdapterCoreListener listener = new AuthAdapterCoreListener() {
		@Override
		public void onAuthAdapterAsyncComplete(long code, String message, String gameToken) {
			answers.add(code + " " + gameToken);
		}

		@Override
		public void onMergeAsyncComplete(long code, String message, String txid, String data) {
			answers.add(code + " " + data);
		}
	};

	@Test
	public void verifyAndMergeReachTheServerAndAFailedMergeGivesTheCachedCopy() throws Exception {
		AuthAdapterCore core = guestLoggedIn();
		String url = RuntimeEnvironment.getApplication().getString(R.string.setting_server_url);

		core.verify(url, 0, listener);
		String verified = await();
		// A successful verify stores the token it reports, so the answer reads "0 " followed by
		// getGameToken().
		assertEquals("0 " + core.getGameToken(), verified);
		assertTrue(core.getGameToken().length() > 0);

		Map<String, Object> profile = new HashMap<String, Object>();
		// The getProfile entry carries the access token as its value, and getScores an empty
		// request object.
		profile.put("getProfile", core.getAccessToken());
		profile.put("getScores", new ReqGetScores());
		core.getMergeData(url, 0, "tx1", profile, listener);
		String merged = await();
		assertTrue(merged, merged.startsWith("0 "));
		// substring(2) drops the "0 " prefix. The profile in the merged JSON must name the guest's
		// MID.
		assertEquals(core.getMID(), json(merged.substring(2)).getAsJsonObject("getProfile").get("mid").getAsString());
		// The scores part is stored apart from the callback, so the test polls up to five seconds
		// for getMergePref to fill. An empty score list is stored as "[]".
		long end = System.currentTimeMillis() + 5000;
		while (core.getMergePref("getScores").isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals("[]", core.getMergePref("getScores"));

		// a login the server doesn't know: the merged request (with its verify) fails, the cached copy comes back
		core.setAuthInfo(core.getMID(), "forged", "forged", new Date(System.currentTimeMillis() + 86400000L));
		Map<String, Object> ranking = new HashMap<String, Object>();
		ReqVerifyData verify = new ReqVerifyData();
		verify.setAppId(LineAuthAPI.getInstance().getAppId());
		// The verify request's string is built from the auth info just forged, so the server
		// rejects the merged request.
		verify.setReqStr(core.getEncryptVerifyInfo(LineAuthAPI.getInstance().getAppId()));
		ranking.put("verify", verify);
		ranking.put("getProfile", core.getAccessToken());
		ranking.put("getChannelFriends", new ReqGetFriends());
		ranking.put("getScores", new ReqGetScores());
		core.getMergeData(url, 0, "tx2", ranking, listener);
		String failed = await();
		assertTrue(failed, failed.startsWith("401 "));
		// substring(4) drops "401 ". The profile still names the MID, served from the data the
		// first merge left behind.
		assertEquals(core.getMID(), json(failed.substring(4)).getAsJsonObject("getProfile").get("mid").getAsString());
	}

	@Test
	public void verifyOfAnUnknownLoginFails() throws Exception {
		AuthAdapterCore core = guestLoggedIn();
		// MID and tokens are both unknown to the server: verify answers 401 and no game token is
		// kept.
		core.setAuthInfo("t0", "forged", "forged", new Date(System.currentTimeMillis() + 86400000L));
		core.verify(RuntimeEnvironment.getApplication().getString(R.string.setting_server_url), 0, listener);
		assertTrue(await().startsWith("401 "));
		assertFalse(core.getGameToken().length() > 0);
	}

	@Test
	public void verifyWithNoLoginStoredAnswersTheInvalidState() throws Exception {
		AuthAdapterCore core = guestLoggedIn();
		core.resetStoredAuthInfo();
		core.verify(RuntimeEnvironment.getApplication().getString(R.string.setting_server_url), 0, listener);
		// The code comes with an empty token, hence nothing after the space.
		assertEquals("131091 ", await());
	}

	@Test
	public void aMergeStartedInTheVerifyAnswerCarriesTheNewGameToken() throws Exception {
		final AuthAdapterCore core = guestLoggedIn();
		final String url = RuntimeEnvironment.getApplication().getString(R.string.setting_server_url);
		// getMergeData is called from inside the verify callback, so it runs with the game token
		// verify has just produced. Only the outer listener records, so the first answer is the
		// merge's.
		core.verify(url, 0, new AuthAdapterCoreListener() {
			@Override
			public void onAuthAdapterAsyncComplete(long code, String message, String gameToken) {
				Map<String, Object> profile = new HashMap<String, Object>();
				profile.put("getProfile", core.getAccessToken());
				core.getMergeData(url, 0, "tx3", profile, listener);
			}

			@Override
			public void onMergeAsyncComplete(long code, String message, String txid, String data) {
			}
		});
		String merged = await();
		assertTrue(merged, merged.startsWith("0 "));
	}

	@Test
	public void aMergeWithVerifyAndNoFriendsAskedSucceeds() throws Exception {
		AuthAdapterCore core = guestLoggedIn();
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("verify", verifyRequest(core));
		request.put("getProfile", core.getAccessToken());
		core.getMergeData(RuntimeEnvironment.getApplication().getString(R.string.setting_server_url), 0, "tx4", request, listener);
		String merged = await();
		assertTrue(merged, merged.startsWith("0 "));
		assertEquals(core.getMID(), json(merged.substring(2)).getAsJsonObject("getProfile").get("mid").getAsString());
	}

	@Test
	public void aMergeWithVerifyAnsweredWithoutAGameTokenAnswersOnce() throws Exception {
		AuthAdapterCore core = guestLoggedIn();
		// Port 0 lets the system choose a free port, read back below through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// Answers every merge with a 200 and an empty JSON object, so the verify part yields no
		// game token.
		server.createContext("/auth/v1/merge", ex -> {
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("{}".getBytes());
			ex.close();
		});
		server.start();
		try {
			Map<String, Object> request = new HashMap<String, Object>();
			request.put("verify", verifyRequest(core));
			core.getMergeData("http://localhost:" + server.getAddress().getPort(), 0, "tx5", request, listener);
			// The code asserted is the one given when verify comes back without a game token. The
			// empty list afterwards shows that only one callback came.
			assertEquals("131089 ", await());
			assertTrue(answers.toString(), answers.isEmpty());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aGuestLoginAskedAgainWhileTheFirstRunsKeepsTheGuestItRegisters() throws Exception {
		LoginConfigure login = newLogin();
		login.guestLogin();
		// Asked twice before the looper has run. The first answer must still be a finished guest
		// login: resultCode 0, type 0.
		login.guestLogin();
		assertEquals("0 0", await());
		// tokens near expiry: the next login refreshes them for the UUID stored with this guest
		RuntimeEnvironment.getApplication().getSharedPreferences("currentGuestUser", 0).edit()
				.putLong("expiresDate", System.currentTimeMillis() + 3600000L).commit();
		login.guestLogin();
		assertEquals("0 0", await());
	}

	/**
	 * Builds a verify entry for the app id with the core's encrypted verify info, the same way the
	 * first test builds one inline.
	 */
	private static ReqVerifyData verifyRequest(AuthAdapterCore core) {
		ReqVerifyData verify = new ReqVerifyData();
		verify.setAppId(LineAuthAPI.getInstance().getAppId());
		verify.setReqStr(core.getEncryptVerifyInfo(LineAuthAPI.getInstance().getAppId()));
		return verify;
	}

	/** A new guest, logged in through LoginConfigure as the app does. */
	private AuthAdapterCore guestLoggedIn() throws Exception {
		LoginConfigure login = newLogin();
		login.guestLogin();
		assertEquals("0 0", await());
		// Reached only after "0 0", so the returned core holds a stored guest login.
		return login.getAuthAdapterCore();
	}

	private LoginConfigure newLogin() throws Exception {
		Engine.start();
		Logins.forgetInstances();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LoginConfigure login = new LoginConfigure(activity, LineSdkContextManager.getSdkContext(), "NONE");
		// initializeLogin runs before the listener is attached. The listener records resultCode
		// and type, so "0 0" means a finished guest login.
		login.initializeLogin();
		login.setLoginConfigureListener(new LoginConfigureListener() {
			@Override
			public void onLoginAsyncComplete(int resultCode, String resultMessage, int type, boolean hasTokenInfo, String tokenInfo) {
				answers.add(resultCode + " " + type);
			}
		});
		return login;
	}

	/**
	 * Polls for up to ten seconds, running the main looper each round so callbacks posted there
	 * arrive. Fails with "no answer" if none came; otherwise removes and returns the oldest entry.
	 */
	private String await() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (answers.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertFalse("no answer", answers.isEmpty());
		return answers.remove(0);
	}

	private static JsonObject json(String text) {
		// Fails with an exception if the text is not a JSON object, which fails the calling test.
		return JsonParser.parseString(text).getAsJsonObject();
	}
}
