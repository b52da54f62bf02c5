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

	private final List<String> answers = new ArrayList<String>();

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
		assertEquals("0 " + core.getGameToken(), verified);
		assertTrue(core.getGameToken().length() > 0);

		Map<String, Object> profile = new HashMap<String, Object>();
		profile.put("getProfile", core.getAccessToken());
		core.getMergeData(url, 0, "tx1", profile, listener);
		String merged = await();
		assertTrue(merged, merged.startsWith("0 "));
		assertEquals(core.getMID(), json(merged.substring(2)).getAsJsonObject("getProfile").get("mid").getAsString());
		long end = System.currentTimeMillis() + 5000;
		while (core.getMergePref("getProfile").isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}

		// a login the server doesn't know: the merged request (with its verify) fails, the cached copy comes back
		core.setAuthInfo(core.getMID(), "forged", "forged", new Date(System.currentTimeMillis() + 86400000L));
		Map<String, Object> ranking = new HashMap<String, Object>();
		ReqVerifyData verify = new ReqVerifyData();
		verify.setAppId(LineAuthAPI.getInstance().getAppId());
		verify.setReqStr(core.getEncryptVerifyInfo(LineAuthAPI.getInstance().getAppId()));
		ranking.put("verify", verify);
		ranking.put("getProfile", core.getAccessToken());
		ranking.put("getChannelFriends", new ReqGetFriends());
		ranking.put("getScores", new ReqGetScores());
		core.getMergeData(url, 0, "tx2", ranking, listener);
		String failed = await();
		assertTrue(failed, failed.startsWith("401 "));
		assertEquals(core.getMID(), json(failed.substring(4)).getAsJsonObject("getProfile").get("mid").getAsString());
	}

	@Test
	public void verifyOfAnUnknownLoginFails() throws Exception {
		AuthAdapterCore core = guestLoggedIn();
		core.setAuthInfo("t0", "forged", "forged", new Date(System.currentTimeMillis() + 86400000L));
		core.verify(RuntimeEnvironment.getApplication().getString(R.string.setting_server_url), 0, listener);
		assertTrue(await().startsWith("401 "));
		assertFalse(core.getGameToken().length() > 0);
	}

	/** A new guest, logged in through LoginConfigure as the app does. */
	private AuthAdapterCore guestLoggedIn() throws Exception {
		Engine.start();
		Logins.forgetInstances();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LoginConfigure login = new LoginConfigure(activity, LineSdkContextManager.getSdkContext(), "NONE");
		login.initializeLogin();
		login.setLoginConfigureListener(new LoginConfigureListener() {
			@Override
			public void onLoginAsyncComplete(int resultCode, String resultMessage, int type, boolean hasTokenInfo, String tokenInfo) {
				answers.add(resultCode + " " + type);
			}
		});
		login.guestLogin();
		assertEquals("0 0", await());
		return login.getAuthAdapterCore();
	}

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
		return JsonParser.parseString(text).getAsJsonObject();
	}
}
