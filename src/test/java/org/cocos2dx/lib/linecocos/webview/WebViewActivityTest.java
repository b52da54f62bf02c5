/*
 * Opens WebViewActivity with URL and title extras, then checks the title shown, the page loaded,
 * the login cookie set for that URL, and the close button.
 */
package org.cocos2dx.lib.linecocos.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.linecorp.LGCMM.R;

import org.cocos2dx.lib.linecocos.cocos2dx.model.UserData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Test
	public void showsTheTitleLoadsThePageWithTheLoginCookieAndCloses() {
		// The fourth argument, token1, must come back as the cmm_ac cookie for the page's URL.
		UserData.getInstance().init("m1", "u1", false, "token1");
		// The address is only handed to the shadowed WebView; no server has to answer it.
		String url = "http://localhost:18080/event/1";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("WEBVIEW_URL", url).putExtra("WEBVIEW_TITLE", "Event");
		// setup runs the activity through create, start and resume, so the views exist and the
		// page has been loaded before the checks.
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

		assertEquals("Event", ((TextView) activity.findViewById(R.id.webview_title)).getText().toString());
		assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webview_page)).getLastLoadedUrl());
		assertTrue(CookieManager.getInstance().getCookie(url).contains("cmm_ac=token1"));

		// Tapping close must finish the activity.
		activity.findViewById(R.id.webview_close).performClick();
		assertTrue(activity.isFinishing());
	}
}
