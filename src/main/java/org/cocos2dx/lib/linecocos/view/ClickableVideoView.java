package org.cocos2dx.lib.linecocos.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * A VideoView that tells its listener of a tap on it and of the end of playback.
 */
public class ClickableVideoView extends VideoView {

	public interface VideoViewListener {
		void onClickCallback();

		void onCompletionCallback();
	}

	private VideoViewListener mListener;

	public ClickableVideoView(Context context) {
		super(context);
		// A later setOnCompletionListener call would replace this one and silence
		// onCompletionCallback.
		setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mListener != null) {
					mListener.onCompletionCallback();
				}
			}
		});
	}

	public void setVideoViewListener(VideoViewListener listener) {
		mListener = listener;
	}

	/** A tap is reported when the finger leaves the view; every touch is taken. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
			mListener.onClickCallback();
		}
		// Returning true takes the whole gesture, so ACTION_UP arrives here and the VideoView's
		// own touch handling never runs.
		return true;
	}
}
