package org.cocos2dx.lib.linecocos;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.linecorp.LGCMM.R;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.lang.Phase;

import org.cocos2dx.lib.linecocos.cache.FileCacheManager;
import org.cocos2dx.lib.linecocos.utils.LCPrefUtil;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

/**
 * The game's Application: readies the app-wide configuration (phase and debug flag from the
 * build's settings), the preferences and the file cache before any other part runs.
 */
public class LineCocosApplication extends Application {

	private static LineCocosApplication sInstance;

	private FileCacheManager mCacheManager;

	public static LineCocosApplication getInstance() {
		return sInstance;
	}

	public static Context getContext() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so that setup below and anything it calls can already use getContext.
		sInstance = this;

		Phase phase = Phase.getInstance(getString(R.string.setting_phase));
		// Debug is on in every phase except RELEASE.
		AppConfig.setup(phase, phase != Phase.RELEASE, false, phase);

		// Preferences and cache come after AppConfig, so their setup sees the phase.
		LCPrefUtil.init(this);
		mCacheManager = new FileCacheManager(this);
	}

	public FileCacheManager getCacheManager() {
		return mCacheManager;
	}

	public boolean isLocalPhase() {
		return AppConfig.getPhase() == Phase.LOCAL;
	}

	/** The market this build is sold in, from the settings. */
	public String getMarketId() {
		return getString(R.string.setting_market_id);
	}

	/** Plays a sound from the assets once, e.g. "sounds/cube_push.ogg". */
	public void playNotiFxSound(String assetPath) {
		MediaPlayer player = new MediaPlayer();
		try {
			// Openable only for an uncompressed asset. Otherwise the catch releases the player.
			AssetFileDescriptor afd = getAssets().openFd(assetPath);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// The player keeps its own reference to the data, so the descriptor can be closed once
			// the source is set.
			afd.close();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Frees the player after a single play. Nothing else keeps it.
					mp.release();
				}
			});
			// Prepares synchronously on the calling thread.
			player.prepare();
			player.start();
		} catch (Exception e) {
			player.release();
			LogObjects.MAIN_LOG.error("playNotiFxSound failed : " + assetPath, e);
		}
	}
}
