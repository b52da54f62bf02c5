package org.cocos2dx.lib.linecocos.activity.modules;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * A small web view over the game, at a rectangle the game gives, loading an address or HTML;
 * shown, hidden and removed as the game asks. The game calls from its own thread, so every change
 * is made on the UI thread.
 */
public class MiniWebviewModule {

	private final Activity mActivity;
	/**
	 * Read and written only on the UI thread.
	 */
	private WebView mWebView;

	public MiniWebviewModule(Activity activity) {
		mActivity = activity;
	}

	/** Puts a new web view (in place of any earlier one) at the rectangle, loaded and shown. */
	public void add(final String html, final int x, final int y, final int width, final int height,
			final boolean isHD, final boolean scrollDisable) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// At most one web view exists; the earlier one is destroyed.
				removeView();
				mWebView = new WebView(mActivity);
				if (scrollDisable) {
					mWebView.setVerticalScrollBarEnabled(false);
					mWebView.setHorizontalScrollBarEnabled(false);
					// A drag is taken before the page sees it, so the page doesn't scroll.
					mWebView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return event.getAction() == MotionEvent.ACTION_MOVE;
						}
					});
				}
				FrameLayout content = (FrameLayout) mActivity.findViewById(android.R.id.content);
				content.addView(mWebView, layoutParams(x, y, width, height, isHD));
				// Loaded after the view is attached to the content.
				load(html);
			}
		});
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	/** Moves the web view to the rectangle with the new address or HTML and shows it (adds one if there is none). */
	public void show(final String html, final int x, final int y, final int width, final int height, final boolean isHD) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mWebView == null) {
					// Posts another UI task, so the new view appears one pass later.
					add(html, x, y, width, height, isHD, false);
					return;
				}
				mWebView.setLayoutParams(layoutParams(x, y, width, height, isHD));
				load(html);
				mWebView.setVisibility(View.VISIBLE);
			}
		});
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void remove() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeView();
			}
		});
	}

	private void setVisibility(final int visibility) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mWebView != null) {
					mWebView.setVisibility(visibility);
				}
			}
		});
	}

	private void removeView() {
		if (mWebView != null) {
			((ViewGroup) mWebView.getParent()).removeView(mWebView);
			// Removed from its parent before it is destroyed, and the field is cleared, so hide
			// and show then do nothing.
			mWebView.destroy();
			mWebView = null;
		}
	}

	/** An address (http, https, file, asset...) is loaded as such; anything else is HTML. */
	private void load(String html) {
		if (URLUtil.isValidUrl(html)) {
			mWebView.loadUrl(html);
		} else {
			mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}
	}

	/** The game gives HD positions and sizes in points of two pixels each, as for its video view. */
	private static FrameLayout.LayoutParams layoutParams(int x, int y, int width, int height, boolean isHD) {
		// With isHD, x=10, y=20, width=100, height=50 gives a 200×100 view at margins 20,40.
		// Margins are counted from the content's top-left.
		int scale = isHD ? 2 : 1;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width * scale, height * scale);
		params.setMargins(x * scale, y * scale, 0, 0);
		return params;
	}
}
