package org.cocos2dx.lib.linecocos.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.linecorp.LGCMM.R;

import org.cocos2dx.lib.linecocos.http.LineCocosCookie;

/**
 * A web page over the game: the title (WEBVIEW_TITLE) in its bar, the page (WEBVIEW_URL) opened
 * with the game's login cookie and browsed inside the screen, and a close button that ends it.
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);

		String url = getIntent().getStringExtra("WEBVIEW_URL");
		((TextView) findViewById(R.id.webview_title)).setText(getIntent().getStringExtra("WEBVIEW_TITLE"));
		findViewById(R.id.webview_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The cookie is set before loadUrl, so the first request already carries it. An empty
		// cookie string sets nothing.
		String cookie = LineCocosCookie.getInstance().getCookieString();
		if (cookie.length() > 0) {
			CookieManager.getInstance().setCookie(url, cookie);
		}
		WebView page = (WebView) findViewById(R.id.webview_page);
		// Without a WebViewClient, a tapped link would leave for an outside browser instead of
		// staying inside the screen.
		page.setWebViewClient(new WebViewClient());
		page.loadUrl(url);
	}
}
