package org.cocos2dx.lib.linecocos.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClickableVideoViewTest {

	@Test
	public void tapAndEndOfPlaybackReachTheListener() {
		final List<String> calls = new ArrayList<String>();
		ClickableVideoView view = new ClickableVideoView(RuntimeEnvironment.getApplication());
		view.setVideoViewListener(new ClickableVideoView.VideoViewListener() {
			@Override
			public void onClickCallback() {
				calls.add("click");
			}

			@Override
			public void onCompletionCallback() {
				calls.add("completion");
			}
		});

		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(view).getOnCompletionListener().onCompletion(null);

		assertEquals("[click, completion]", calls.toString());
	}
}
