/*
 * Drives the login bridge LoginCocos2dxToApp end to end against the stub game servers. Each
 * CALLER_LOGIN_* call may open the terms screen, then answers the game through Engine on channel 1
 * with JSON that tests check for resCode, user fields and stored preferences. setUp resets Engine,
 * the login instances and the active Facebook session, sets the SIM country, and hands the bridge
 * a new activity with a listener that counts forced exits. Cookie logins rely on what an earlier
 * signUp stored, so tests sign up first. tearDown clears the shared HTTP client's cookies so no
 * test inherits another's session.
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.facebook.Session;
import com.google.gson.JsonObject;
import com.linecorp.LGCMM.R;
import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;

import jp.elvivan.android.sdk.login.LineAuthManager;
import jp.elvivan.android.sdk.login.LineLoginFuture;

import org.cocos2dx.lib.linecocos.cocos2dx.handler.ForceExitListener;
import org.cocos2dx.lib.linecocos.cocos2dx.model.Cocos2dxRequestData;
import org.cocos2dx.lib.linecocos.cocos2dx.model.UserData;
import org.cocos2dx.lib.linecocos.http.HttpUtils;
import org.cocos2dx.lib.linecocos.line.login.line.LineConfigure;
import org.cocos2dx.lib.linecocos.testing.Engine;
import org.cocos2dx.lib.linecocos.testing.Logins;
import org.cocos2dx.lib.linecocos.utils.LCPrefUtil;
import org.cocos2dx.lib.linecocos.view.TermsOfUseActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.gameservers.GameServers;

@RunWith(RobolectricTestRunner.class)
public class LoginCocos2dxToAppTest {

	private Application app;
	private Activity activity;
	/**
	 * Incremented only by the no-argument force-exit callback. The blocked-user test expects
	 * exactly one.
	 */
	private int forcedExits;

	@Before
	public void setUp() throws Exception {
		Engine.start();
		Logins.forgetInstances();
		Session.setActiveSession(null);
		app = RuntimeEnvironment.getApplication();
		// The guest sign-up test expects userNationCode "JP" with this SIM country.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("jp");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		LoginCocos2dxToApp.initWithActivity(activity, new ForceExitListener() {
			public void onForceExit() {
				forcedExits++;
			}

			public void onForceExit(String title, String description, String btnLabel) {
			}
		});
	}

	@After
	public void tearDown() {
		// the HTTP client and its cookies live as long as the process: later tests start without this one's
		HttpUtils.getCommonHttpClient().getCookieStore().clear();
	}

	/** Answers the terms screen the bridge opened and hands its result back as the game's activity does. */
	private void answerTerms(boolean agree) {
		// The bridge opens the terms screen for a result, so the intent comes from the
		// started-for-result queue. If no terms screen was requested, this line throws.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(TermsOfUseActivity.class.getName(), started.getComponent().getClassName());
		TermsOfUseActivity terms = Robolectric.buildActivity(TermsOfUseActivity.class, started).setup().get();
		terms.findViewById(agree ? R.id.terms_agree : R.id.terms_decline).performClick();
		assertTrue(terms.isFinishing());
		Intent data = shadowOf(terms).getResultIntent();
		// The key and value of the original bridge call travel through the terms screen's result
		// extras, so the success or cancel call answers the same request key.
		Cocos2dxRequestData request = new Cocos2dxRequestData(data.getStringExtra("intent_cocos2dx_key"),
				data.getStringExtra("intent_cocos2dx_value"));
		// Tapping agree gives RESULT_OK. Any other code, such as the one after decline, is handed
		// back as a cancel.
		if (shadowOf(terms).getResultCode() == Activity.RESULT_OK) {
			LoginCocos2dxToApp.termsOfUseSuccess(request);
		} else {
			LoginCocos2dxToApp.termsOfUseCancel(request);
		}
	}

	/**
	 * Login replies must arrive on channel 1, unlike the native bridge's replies, which come on
	 * channel 0.
	 */
	private static JsonObject reply(String key) throws InterruptedException {
		Engine.Reply reply = Engine.awaitReply(key);
		assertEquals(1, reply.channel);
		return reply.json();
	}

	private JsonObject signUp(String key, boolean guest) throws InterruptedException {
		if (guest) {
			// Both kinds of sign-up go through the terms screen, which is why answerTerms(true)
			// follows. The "{}" argument carries no options.
			LoginCocos2dxToApp.CALLER_LOGIN_GUEST(key, "{}");
		} else {
			LoginCocos2dxToApp.CALLER_LOGIN_SIGNUP(key, "{}");
		}
		answerTerms(true);
		JsonObject r = reply(key);
		// The whole reply is used as the assertion message so a failed sign-up shows its error.
		assertEquals(r.toString(), 200, r.get("resCode").getAsInt());
		return r;
	}

	private static String pref(String key) {
		return LCPrefUtil.getInstance().getString(key, "");
	}

	/**
	 * Scans Robolectric's captured log for the Growthy tag and matches by prefix, because logged
	 * lines continue past the user and type.
	 */
	private static boolean growthyLogged(String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Growthy")) {
			if (item.msg.startsWith(message)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void guestSignUpRegistersTheGuestAndStartsTheUsersServices() throws Exception {
		JsonObject r = signUp("g1", true);
		String mid = r.get("mid").getAsString();
		String usrid = r.get("usrid").getAsString();
		assertEquals("guest", r.get("userType").getAsString());
		assertEquals("JP", r.get("userNationCode").getAsString());
		assertTrue(mid.startsWith("t"));
		// A guest sign-up stores its mid under _GUEST_MID_KEY and the same access cookie under
		// both cmm_ac and _LF_AC_KEY. The takeover test expects the guest entries to be emptied.
		assertEquals(mid, pref("_GUEST_MID_KEY"));
		assertEquals(r.get("cmm_ac").getAsString(), pref("cmm_ac"));
		assertEquals(r.get("cmm_ac").getAsString(), pref("_LF_AC_KEY"));
		assertEquals(usrid, UserData.getInstance().getModel().getUserid());
		assertTrue(Engine.lines().contains("[engine] neloSetUserId " + usrid));
		assertTrue(growthyLogged("start user=" + mid + " type=guest"));
	}

	@Test
	public void declinedTermsAnswerTheCancel() throws Exception {
		LoginCocos2dxToApp.CALLER_LOGIN_GUEST("g2", "{}");
		answerTerms(false);
		assertEquals(20001, reply("g2").get("resCode").getAsInt());
	}

	@Test
	public void cookieLoginRefreshesANearlyExpiredGuestToken() throws Exception {
		String usrid = signUp("g3", true).get("usrid").getAsString();
		String token = AuthAdapterCore.getInstance().getAccessToken();
		// the guest's tokens now expire within the two hours that ask for a refresh
		app.getSharedPreferences("currentGuestUser", 0).edit().putLong("expiresDate", System.currentTimeMillis() + 3600000L).commit();

		// The expiry is set 3,600,000 ms, one hour, ahead, so the cookie login must refresh. The
		// user id stays the same, while the access token changes.
		LoginCocos2dxToApp.CALLER_LOGIN_COOKIE("c3", "{\"provider\":\"guest\"}");
		JsonObject again = reply("c3");
		assertEquals(200, again.get("resCode").getAsInt());
		assertEquals(usrid, again.get("usrid").getAsString());
		assertNotEquals(token, AuthAdapterCore.getInstance().getAccessToken());
	}

	@Test
	public void signUpWithTheSignInSdkTakesOverTheGuest() throws Exception {
		String usrid = signUp("g4", true).get("usrid").getAsString();
		JsonObject r = signUp("s4", false);
		assertEquals("line", r.get("userType").getAsString());
		assertEquals(usrid, r.get("usrid").getAsString());
		// Signing up after a guest keeps the guest's usrid but clears the guest-only preferences.
		assertEquals("", pref("_GUEST_MID_KEY"));
		assertEquals("", pref("_LF_AC_KEY"));

		LoginCocos2dxToApp.CALLER_LOGIN_COOKIE("c4", "{\"provider\":\"line\"}");
		assertEquals(usrid, reply("c4").get("usrid").getAsString());
	}

	@Test
	public void facebookSignUpAndItsFailedLogin() throws Exception {
		LoginCocos2dxToApp.CALLER_LOGIN_FB_SIGNUP("f5", "{}");
		JsonObject r = reply("f5");
		assertEquals(200, r.get("resCode").getAsInt());
		assertEquals("facebook", r.get("userType").getAsString());

		// without the app id the Facebook login fails
		Session.setActiveSession(null);
		// The id is removed from Robolectric's copy of the package's meta-data. The session was
		// cleared just before so the first sign-up's session cannot serve the second.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.remove("com.facebook.sdk.ApplicationId");
		LoginCocos2dxToApp.CALLER_LOGIN_FB_SIGNUP("f6", "{}");
		assertEquals(20001, reply("f6").get("resCode").getAsInt());
	}

	@Test
	public void logoutAnswers200StopsTheServicesAndLeavesNothingToLogInWith() throws Exception {
		String mid = signUp("g6", true).get("mid").getAsString();
		LoginCocos2dxToApp.CALLER_LOGIN_LOGOUT("o6", "{}");
		assertEquals(200, reply("o6").get("resCode").getAsInt());
		assertTrue(growthyLogged("stop user=" + mid));
		// The logout is expected to start a service whose intent carries an "unregistered" extra.
		Intent push = shadowOf(app).getNextStartedService();
		assertTrue(push.hasExtra("unregistered"));

		LoginCocos2dxToApp.CALLER_LOGIN_COOKIE("c6", "{\"provider\":\"line\"}");
		// After logout nothing is left to present, and the cookie login gets 401.
		assertEquals(401, reply("c6").get("resCode").getAsInt());
	}

	@Test
	public void blockedAndUnknownUsersAreRefused() throws Exception {
		signUp("s7", false);
		// the blocked user of the servers' starting data
		LCPrefUtil.getInstance().putString("cmm_ac", "blockedac");
		// The stored cmm_ac is overwritten after a real sign-up, so the cookie login presents the
		// blocked user's cookie. Besides the 401 and the error text, this must call the force-exit
		// listener once.
		LoginCocos2dxToApp.CALLER_LOGIN_COOKIE("c7", "{\"provider\":\"line\"}");
		JsonObject blocked = reply("c7");
		assertEquals("Block User!", blocked.get("error").getAsString());
		assertEquals(401, blocked.get("resCode").getAsInt());
		assertEquals(1, forcedExits);

		// the server's own 401 answer comes back with its code
		LCPrefUtil.getInstance().putString("cmm_ac", "unknown");
		// This access cookie names no user. The server's own 401 and its error text reach the game
		// unchanged.
		LoginCocos2dxToApp.CALLER_LOGIN_COOKIE("c8", "{\"provider\":\"line\"}");
		JsonObject refused = reply("c8");
		assertEquals(401, refused.get("resCode").getAsInt());
		assertEquals("no such user", refused.get("error").getAsString());
	}

	@Test
	public void aTextErrorPageAnswers401() throws Exception {
		signUp("g10", true);
		// The stub servers are stopped so a plain HTTP server can take the port of
		// setting_server_url and answer every path with a 503 text body.
		GameServers.stop();
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1",
				URI.create(app.getString(R.string.setting_server_url)).getPort()), 0);
		page.createContext("/", exchange -> GameServers.respond(exchange, 503, "text/plain", "Unavailable".getBytes("UTF-8")));
		page.start();
		try {
			LoginCocos2dxToApp.CALLER_LOGIN_COOKIE("c10", "{\"provider\":\"guest\"}");
			// A non-JSON error body is reported to the game as 401, not as the 10000 given when no
			// server answers.
			assertEquals(401, reply("c10").get("resCode").getAsInt());
		} finally {
			page.stop(0);
			// Restarting the stub servers in finally keeps later tests working even when the
			// assertion fails.
			Engine.startServers();
		}
	}

	@Test
	public void aSignInThatThrowsHandsItsCauseToTheCaller() {
		final IllegalStateException cause = new IllegalStateException("sign-in busy");
		LineConfigure line = new LineConfigure(new LineAuthManager() {
			public LineLoginFuture login(Activity a) {
				throw cause;
			}

			public void logout() {
			}
		}, null);
		// The exception thrown by the sign-in manager must come back from login as the very same
		// object, not wrapped.
		assertSame(cause, assertThrows(IllegalStateException.class, () -> line.login(activity)));
	}

	@Test
	public void unreachableServersAnswer10000() throws Exception {
		// With the servers down, the sign-up still shows the terms screen before the request ends
		// with resCode 10000. The finally block restarts the servers.
		GameServers.stop();
		try {
			LoginCocos2dxToApp.CALLER_LOGIN_SIGNUP("s9", "{}");
			answerTerms(true);
			assertEquals(10000, reply("s9").get("resCode").getAsInt());
		} finally {
			Engine.startServers();
		}
	}
}
