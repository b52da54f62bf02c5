/*
 * Covers PurchaseCocos2dxToApp's itemList and purchase calls against the stub game servers, with
 * replies read from Engine on channel 1. setUp starts Engine, sets up the shop and the billing
 * plugin on the application, then hands the bridge an activity. A purchase needs a user: logIn
 * fills UserData and the access cookie. BillingManagerGooglePlugin.setPaysForTest decides whether
 * the store charge succeeds, and tearDown resets it to false so no test inherits paying.
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.google.BillingManagerGooglePlugin;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.cocos2dx.lib.linecocos.billing.LCBillingManager;
import org.cocos2dx.lib.linecocos.cocos2dx.model.UserData;
import org.cocos2dx.lib.linecocos.http.LineCocosCookie;
import org.cocos2dx.lib.linecocos.testing.Engine;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.gameservers.GameServers;

@RunWith(RobolectricTestRunner.class)
public class PurchaseCocos2dxToAppTest {

	@Before
	public void setUp() throws Exception {
		Engine.start();
		// as the activity sets up the store on start and hands itself to the bridge
		Context app = RuntimeEnvironment.getApplication();
		LCBillingManager.initShop(app);
		LCBillingManager.setupPlugin(app);
		PurchaseCocos2dxToApp.initWithActivity(Robolectric.buildActivity(Activity.class).create().get());
	}

	@After
	public void tearDown() {
		BillingManagerGooglePlugin.setPaysForTest(false);
	}

	/** Logs in as the game does: the user in UserData and the session cookie the server handed out. */
	private static void logIn(String userId) {
		// For user "lister" the access cookie is "ac-lister". It is set in UserData and taken from
		// a Set-Cookie header by LineCocosCookie, and itemList is expected to echo it back as
		// cmm_ac.
		UserData.getInstance().init("mid-" + userId, userId, false, "ac-" + userId);
		LineCocosCookie.getInstance().getAccessCookie(new Header[] { new BasicHeader("Set-Cookie", "cmm_ac=ac-" + userId) });
	}

	private static JsonObject purchase(String key, String productId) throws Exception {
		JsonObject request = new JsonObject();
		request.addProperty("productId", productId);
		request.addProperty("originalCurrency", "USD");
		request.addProperty("originalPrice", "0.99");
		request.addProperty("location", "US");
		// Currency, price and location are fixed, so only the product differs between tests.
		PurchaseCocos2dxToApp.purchase(key, request.toString());
		Engine.Reply reply = Engine.awaitReply(key);
		assertEquals(1, reply.channel);
		return reply.json();
	}

	@Test
	public void itemListAnswersTheShopItemsAndAccessCookie() throws Exception {
		logIn("lister");
		PurchaseCocos2dxToApp.itemList("list1", "");
		Engine.Reply reply = Engine.awaitReply("list1");
		assertEquals(1, reply.channel);
		JsonObject json = reply.json();
		assertEquals(200, json.get("resCode").getAsInt());
		assertEquals("ac-lister", json.get("cmm_ac").getAsString());
		JsonObject first = json.getAsJsonObject("response").getAsJsonObject("result").getAsJsonArray("items").get(0).getAsJsonObject();
		assertEquals("coin_100", first.get("productId").getAsString());
	}

	@Test
	public void purchaseIsUnpaidByDefault() throws Exception {
		logIn("unpaid");
		// Without setPaysForTest(true) the charge is not paid, giving errCode NOT_PAID and resCode
		// 10001.
		JsonObject json = purchase("buy1", "coin_100");
		assertFalse(json.get("result").getAsBoolean());
		assertEquals(BillingError.NOT_PAID, json.get("errCode").getAsInt());
		assertEquals(10001, json.get("resCode").getAsInt());
	}

	@Test
	public void paidPurchasesAnswerTheBalanceWithTheReward() throws Exception {
		logIn("payer");
		BillingManagerGooglePlugin.setPaysForTest(true);
		JsonObject json = purchase("buy2", "coin_100");
		assertEquals(200, json.get("resCode").getAsInt());
		JsonObject result = json.getAsJsonObject("response").getAsJsonObject("result");
		assertEquals(100, result.get("balance").getAsInt());
		assertEquals(100, result.get("amt").getAsInt());
		assertEquals("coin", result.get("rewardType").getAsString());
		assertEquals("100 coins added.", result.get("popupMessage").getAsString());

		// a second purchase adds to the balance; a null popup message reaches the game as ""
		result = purchase("buy3", "coin_550").getAsJsonObject("response").getAsJsonObject("result");
		// coin_550 adds 550 to the first purchase's balance of 100, giving 650.
		assertEquals(650, result.get("balance").getAsInt());
		assertEquals("", result.get("popupMessage").getAsString());
	}

	@Test
	public void anEmptyBalanceAnswerStillAnswersThePaidPurchase() throws Exception {
		logIn("empty");
		BillingManagerGooglePlugin.setPaysForTest(true);
		Field http = GameServers.class.getDeclaredField("mHttp");
		http.setAccessible(true);
		// startServers returns the running GameServers. Its private mHttp server is reached by
		// reflection so the balance endpoint can be replaced by one that answers 200 with an empty
		// body.
		HttpServer server = (HttpServer) http.get(Engine.startServers());
		server.removeContext("/api/billing/balance");
		server.createContext("/api/billing/balance", exchange -> {
			// the client keeps no connection to the servers stopped below
			exchange.getResponseHeaders().set("Connection", "close");
			GameServers.respond(exchange, 200, "application/json", new byte[0]);
		});
		try {
			JsonObject json = purchase("buy6", "coin_100");
			assertEquals(200, json.get("resCode").getAsInt());
			// The empty balance answer still gives resCode 200 and the purchase's amount of 100.
			assertEquals(100, json.getAsJsonObject("response").getAsJsonObject("result").get("amt").getAsInt());
		} finally {
			// Stopping and restarting the servers brings back the original balance handler for
			// later tests.
			GameServers.stop();
			Engine.startServers();
		}
	}

	@Test
	public void purchaseWithoutUserAnswersError() throws Exception {
		Field model = UserData.class.getDeclaredField("userDataModel");
		model.setAccessible(true);
		// Clearing the static userDataModel by reflection leaves UserData with no user id.
		model.set(null, null);
		JsonObject json = purchase("buy4", "coin_100");
		assertEquals("UserData has no user id info", json.get("error").getAsString());
		assertEquals(10001, json.get("resCode").getAsInt());
	}

	@Test
	public void refusedReservationAnswersTheStoreError() throws Exception {
		logIn("refused");
		BillingManagerGooglePlugin.setPaysForTest(true);
		// With paying on, coin_unknown makes the reservation fail. Its errCode reaches the game
		// with resCode 10001.
		JsonObject json = purchase("buy5", "coin_unknown");
		assertFalse(json.get("result").getAsBoolean());
		assertEquals(1, json.get("errCode").getAsInt());
		assertEquals(10001, json.get("resCode").getAsInt());
	}
}
