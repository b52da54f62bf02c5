package org.cocos2dx.lib.linecocos.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.linecorp.LGCMM.R;
import com.linecorp.LGCMM.lan.LANBaseActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.quatenex.common.android.notice.AbstractLineNoticeListener;
import jp.quatenex.common.android.notice.LineNotice;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.notification.model.NotificationData;

import org.cocos2dx.lib.linecocos.cocos2dx.handler.ForceExitListener;
import org.cocos2dx.lib.linecocos.testing.Engine;
import org.cocos2dx.lib.linecocos.utils.LCPrefUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The notice bridge against the notice SDK stand-in and the servers' starting data (gameservers/notices.json). */
@RunWith(RobolectricTestRunner.class)
public class LANCocos2dxToAppTest {

	/**
	 * Titles of the banners the notice SDK shows, in order.
	 */
	private final List<String> mBanners = new ArrayList<String>();
	private Activity mGame;

	@Before
	public void setUp() throws Exception {
		Engine.start();
		// as the game activity does (CubeMasterActivity.initLANSetting), then the activity in front
		LineNoticeConfig.setBoardActivity(LANBaseActivity.class);
		LineNotice.setNoticeListener(new AbstractLineNoticeListener() {
			@Override
			public void onShowBanner(NotificationData noti) {
				mBanners.add(noti.title);
			}
		});
		mGame = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Lets JSON be written with single quotes. Any apostrophe in the text becomes a double quote
	 * too.
	 */
	private static String q(String json) {
		return json.replace('\'', '"');
	}

	/**
	 * Sends a notice request and waits for the reply under its key.
	 */
	private static JsonObject notice(String key, String json) throws InterruptedException {
		LANCocos2dxToApp.notice(key, q(json));
		return Engine.awaitReply(key).json();
	}

	private static JsonObject board(String key, String json) throws InterruptedException {
		LANCocos2dxToApp.board(key, q(json));
		return Engine.awaitReply(key).json();
	}

	/**
	 * Each call gets its own reply key ("v" plus the JSON), and the result must be true.
	 */
	private static void setNotiValues(String json) throws InterruptedException {
		LANCocos2dxToApp.setNotiValues("v" + json, q(json));
		assertTrue(Engine.awaitReply("v" + json).json().get("result").getAsBoolean());
	}

	/**
	 * Work finishes on other threads and posts to the main looper. So this runs the looper and
	 * sleeps 10 ms, up to 500 times (about 5 s), then fails if the condition is still false.
	 */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Depth-first search for a TextView whose whole text equals the given text.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Notification ids in reply order, e.g. "[11, 12, 13]".
	 */
	private static String ids(JsonObject reply) {
		List<String> ids = new ArrayList<String>();
		for (com.google.gson.JsonElement n : reply.getAsJsonObject("response").getAsJsonArray("notifications")) {
			ids.add(n.getAsJsonObject().get("id").getAsString());
		}
		return ids.toString();
	}

	@Test
	public void showNotiShowsTheOptionsTypesAndRepliesTheNotices() throws Exception {
		setNotiValues("{'userId':'white-user'}");
		LANCocos2dxToApp.notice("n1", q("{'method':'LAN_NOTI_METHOD_SHOWNOTI','noticeOption':[3,42]}"));
		Engine.Reply reply = Engine.awaitReply("n1");
		// Notice replies go on channel 0. The board screen's close comes on channel 2.
		assertEquals(0, reply.channel);
		JsonObject res = reply.json().getAsJsonObject("response");
		assertTrue(res.get("isWhiteListUser").getAsBoolean());
		assertEquals("LGCMM", res.getAsJsonObject("appInfo").get("appId").getAsString());
		assertEquals(2, res.get("newCount").getAsInt());
		assertEquals("[11, 12, 13]", ids(reply.json()));
		// option 3 is the system notice: its dialog only, not the page notice nor the banner
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals("Server check", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(mBanners.isEmpty());

		// Option 5 shows only the banner: the dialog count stays at 1.
		notice("n2", "{'method':'LAN_NOTI_METHOD_SHOWNOTI','useRemote':false,'noticeOption':[5]}");
		assertEquals(Arrays.asList("New stage"), mBanners);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void readResultsChangeTheNoticeListWhichShowsNothing() throws Exception {
		setNotiValues("{'userId':'reader'}");
		JsonObject list = notice("l1", "{'method':'LAN_NOTI_METHOD_NOTI_LIST'}");
		assertFalse(list.getAsJsonObject("response").get("isWhiteListUser").getAsBoolean());
		assertEquals("[11, 12, 13]", ids(list));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(mBanners.isEmpty());

		// Fills in the notice id and its read result.
		String read = "{'method':'LAN_NOTI_METHOD_ON_SHOW_NOTIFICATION','id':%d,'readResult':'%s'}";
		assertTrue(notice("r1", String.format(read, 11, "kNoticeReadResultDontShow")).get("result").getAsBoolean());
		assertTrue(notice("r2", String.format(read, 13, "kNoticeReadResultLater")).get("result").getAsBoolean());
		// An unknown read result is answered with an error and changes nothing. Only 11 (DontShow)
		// leaves the list; 13 (Later) stays.
		JsonObject unknown = notice("r3", String.format(read, 12, "kNoticeReadResultSoon"));
		assertEquals("Unknown LAN_NOTI_METHOD_READ_RESULT", unknown.get("error").getAsString());
		assertEquals("[12, 13]", ids(notice("l2", "{'method':'LAN_NOTI_METHOD_NOTI_LIST'}")));
	}

	@Test
	public void unknownMethodsAndMissingFieldsAnswerErrors() throws Exception {
		assertEquals("no method : LAN_NOTI_METHOD_NONE", notice("e1", "{'method':'LAN_NOTI_METHOD_NONE'}").get("error").getAsString());
		assertEquals("no method : LAN_NOTI_METHOD_SHOWNOTI", board("e2", "{'method':'LAN_NOTI_METHOD_SHOWNOTI'}").get("error").getAsString());
		JsonObject noId = notice("e3", "{'method':'LAN_NOTI_METHOD_ON_SHOW_NOTIFICATION','readResult':'kNoticeReadResultLater'}");
		assertFalse(noId.get("result").getAsBoolean());
		// A missing id gives result false and an error starting "json get exception".
		assertTrue(noId.get("error").getAsString().startsWith("json get exception"));
		// noticeOption must hold numbers; a string fails the same way.
		JsonObject badOption = notice("e4", "{'method':'LAN_NOTI_METHOD_NOTI_LIST','noticeOption':['banner']}");
		assertTrue(badOption.get("error").getAsString().startsWith("json get exception"));
		// A board list without boardCategory fails the same way.
		assertTrue(board("e5", "{'method':'LAN_BOARD_METHOD_LIST'}").get("error").getAsString().startsWith("json get exception"));
	}

	@Test
	public void setNotiValuesThatFailsAnswersItsErrorOnly() throws Exception {
		LANCocos2dxToApp.setNotiValues("e6", q("{'extras':['v']}"));
		assertTrue(Engine.awaitReply("e6").json().get("error").getAsString().startsWith("json get exception"));
		// Exactly one reply line for e6: the failure answers its error and nothing else.
		assertEquals(1, Engine.lines().stream().filter(line -> line.startsWith("[engine] response 0 e6 ")).count());
	}

	@Test
	public void pollingShowsNoticesUntilStoppedAndThePopupGoesToTheExitListener() throws Exception {
		setNotiValues("{'userId':'poller'}");
		// 1.9 minutes is taken as 1
		assertTrue(notice("p1", "{'method':'LAN_NOTI_METHOD_NOTI_POLLING','isStart':true,'interval':1.9}").get("result").getAsBoolean());
		// One minute runs the first poll. Its notices give two dialogs and one banner.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		idleUntil(() -> ShadowDialog.getShownDialogs().size() == 2 && mBanners.size() == 1);
		assertTrue(notice("p2", "{'method':'LAN_NOTI_METHOD_NOTI_POLLING','isStart':false}").get("result").getAsBoolean());
		// After stopping, five more minutes plus a short sleep for any background work must add no
		// dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ShadowDialog.getShownDialogs().size());

		assertTrue(notice("p3", "{'method':'LAN_NOTI_METHOD_NOTI_SHOW_STARTUP','showStartUpNotice':false}").get("result").getAsBoolean());

		final List<String> exits = new ArrayList<String>();
		// The popup goes to the three-argument onForceExit, with the url in the btnLabel position.
		LANCocos2dxToApp.init(new ForceExitListener() {
			@Override
			public void onForceExit() {
			}

			@Override
			public void onForceExit(String title, String description, String btnLabel) {
				exits.add(title + "|" + description + "|" + btnLabel);
			}
		});
		LANCocos2dxToApp.notice("p4", q("{'method':'LAN_NOTI_METHOD_POPUP_ANDROID','title':'Update','content':'Get 1.2','url':'market://x'}"));
		// Nothing is awaited: the listener has been called by the time notice returns.
		assertEquals(Arrays.asList("Update|Get 1.2|market://x"), exits);
	}

	@Test
	public void boardListCountAndContentFollowWhatTheUserReadAndAppInfoAnswers() throws Exception {
		setNotiValues("{'userId':'boarder'}");
		JsonObject list = board("b1", "{'method':'LAN_BOARD_METHOD_LIST','boardCategory':'notice'}").getAsJsonObject("response");
		// Both documents start as new for this user.
		assertEquals(2, list.get("totalCount").getAsInt());
		JsonArray docs = list.getAsJsonArray("documents");
		assertEquals("Welcome", docs.get(0).getAsJsonObject().get("title").getAsString());
		assertTrue(docs.get(0).getAsJsonObject().get("isNew").getAsBoolean());

		String count = "{'method':'LAN_BOARD_METHOD_NEW_COUNT','boardCategory':'notice'}";
		assertEquals(2, board("b2", count).get("response").getAsInt());
		JsonObject doc = board("b3", "{'method':'LAN_BOARD_METHOD_DETAIL_CONTENT_DATA','boardCategory':'notice','documentId':'101'}");
		assertEquals("Hello cubes", doc.getAsJsonObject("response").get("content").getAsString());
		// Reading document 101 drops the new count from 2 to 1.
		assertEquals(1, board("b4", count).get("response").getAsInt());
		// An unknown documentId answers result false.
		assertFalse(board("b5", "{'method':'LAN_BOARD_METHOD_DETAIL_CONTENT_DATA','boardCategory':'notice','documentId':'9'}").get("result").getAsBoolean());

		LANCocos2dxToApp.appInfo("a1", "{}");
		assertEquals("1.2.0", Engine.awaitReply("a1").json().getAsJsonObject("response").get("latestVersion").getAsString());
	}

	@Test
	public void setNotiValuesKeepsTheLanguageAsTheAppLanguage() throws Exception {
		setNotiValues("{'phase':'beta','isNewly':true,'userId':'cfg','countryCode':'TH','languageCode':'th','timeout':'15','extras':{'k':'v'}}");
		// The language goes to the notice config and is also kept as the app's language
		// preference.
		assertEquals("th", LineNoticeConfig.getLanguage());
		assertEquals("th", LCPrefUtil.getInstance().getString("LANGUAGE_TYPE_SETTING_KEY", ""));
	}

	@Test
	public void showModalOpensTheBoardScreenWhoseCloseTellsTheEngine() throws Exception {
		setNotiValues("{'userId':'viewer','languageCode':'ko'}");
		assertTrue(board("m1", "{'method':'LAN_BOARD_METHOD_SHOW_MODAL','boardCategory':'help'}").get("result").getAsBoolean());
		// The modal is started from the game activity. Robolectric doesn't run it, so the test
		// builds it from the intent.
		Intent intent = shadowOf(mGame).getNextStartedActivity();
		assertEquals(LANBaseActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<LANBaseActivity> controller = Robolectric.buildActivity(LANBaseActivity.class, intent).setup();
		final LANBaseActivity screen = controller.get();
		// languageCode "ko" gives the header title in Korean.
		assertEquals("도움말", ((TextView) screen.findViewById(R.id.lan_header_title)).getText().toString());
		idleUntil(() -> shows(screen.getWindow().getDecorView(), "[N] Account help"));
		screen.findViewById(R.id.navi_closed).performClick();
		assertTrue(screen.isFinishing());
		controller.destroy();
		// The closed board screen is reported under the key LanWebViewClosed on channel 2.
		assertEquals(2, Engine.awaitReply("LanWebViewClosed").channel);

		// a language without its own titles ("zh" is not "zh-Hant") gets the English one
		setNotiValues("{'languageCode':'zh'}");
		board("m2", "{'method':'LAN_BOARD_METHOD_SHOW_MODAL_DETAIL_CONTENT','boardCategory':'notice','documentId':'102'}");
		final LANBaseActivity detail = Robolectric.buildActivity(LANBaseActivity.class, shadowOf(mGame).getNextStartedActivity()).setup().get();
		assertEquals("Notices", ((TextView) detail.findViewById(R.id.lan_header_title)).getText().toString());
		idleUntil(() -> shows(detail.getWindow().getDecorView(), "Bug fixes"));
	}
}
