/*
 * Checks MiniWebviewModule's embedded web view inside a Robolectric activity's content frame: how
 * it handles touches, how a hidden view is reused, and how a URL or an HTML string is loaded. The
 * module's work only lands after the main looper is idled. The newest child of the content frame
 * is taken as the module's view.
 */
package org.cocos2dx.lib.linecocos.activity.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiniWebviewModuleTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);

	@Test
	public void aDragDoesNotScrollAndASizedShowMovesTheHiddenView() {
		MiniWebviewModule module = new MiniWebviewModule(activity);
		// The four numbers are left, top, width and height. The later show call's 1, 2, 30, 40 is
		// read back as a 30x40 view at 1,2.
		module.add("https://localhost/event", 10, 20, 100, 50, true, true);
		idle();
		WebView web = (WebView) content.getChildAt(content.getChildCount() - 1);
		long now = SystemClock.uptimeMillis();
		assertTrue("a drag doesn't scroll", web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, 5, 0)));

		module.hide();
		module.show("<p>notice</p>", 1, 2, 30, 40, false);
		idle();
		// The same WebView stays the last child, so show after hide reuses the existing view
		// instead of adding a second one.
		assertSame(web, content.getChildAt(content.getChildCount() - 1));
		// A string that is not a URL is loaded as HTML data, while the other test's https string
		// is loaded as a URL.
		assertEquals("<p>notice</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) web.getLayoutParams();
		assertEquals("30x40 at 1,2", params.width + "x" + params.height + " at " + params.leftMargin + "," + params.topMargin);
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	public void showWithContentAddsTheViewWhenThereIsNone() {
		new MiniWebviewModule(activity).show("https://localhost/terms", 0, 0, 60, 60, false);
		idle();
		WebView web = (WebView) content.getChildAt(content.getChildCount() - 1);
		assertEquals("https://localhost/terms", shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Runs the tasks queued on the main looper. The module's views are only added or changed after
	 * this.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
