/*
 * Hosts the game's Cocos2d-x activity and attaches the Facebook session helper and the LINE notice
 * banner to it. onCreate sets up Facebook and then builds a hidden bottom banner, registering a
 * notice listener that shows it, forwards app links to the game engine and ends the process on
 * move-to-back. The other lifecycle and result callbacks call super and then hand off to the
 * Facebook singleton. The static banner field is shared between the activity and that anonymous
 * listener.
 */
package com.linecorp.LGCMM;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.linecorp.LGCMM.facebook.FacebookUtils;
import com.linecorp.LGCMM.lan.LANBaseActivity;

import jp.quatenex.common.android.notice.AbstractLineNoticeListener;
import jp.quatenex.common.android.notice.LineNotice;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.notification.model.NotificationData;
import jp.quatenex.common.android.notice.notification.view.BannerView;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.activity.LineCocos2dxActivity;
import org.cocos2dx.lib.linecocos.cocos2dx.AppToCocos2dx;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

public class CubeMasterActivity extends LineCocos2dxActivity {
	/**
	 * Static so the anonymous notice listener can reach it; each onCreate replaces it with a new
	 * view.
	 */
	public static BannerView banner;
	private FacebookUtils.FacebookRequestListener mPostingListener = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so the activity is set up before the Facebook helper is given
		// the saved state.
		FacebookUtils.getInstance().init(this, savedInstanceState);
		initLANSetting();
	}
	
	private void initLANSetting() {
	    LineNoticeConfig.setBoardActivity(LANBaseActivity.class);
	    // The MATCH_PARENT sizes are overwritten below; only the gravity and pixel sizes take
	    // effect.
	    LayoutParams params = new FrameLayout.LayoutParams(
	            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    float density = getResources().getDisplayMetrics().density;
	    // Converts 320x70 dp to pixels, rounding to nearest: at density 2.0 this gives 640x140, at
	    // 1.5 it gives 480x105.
	    params.width = (int) (320f * density + 0.5f);
	    params.height = (int) (70f * density + 0.5f);
	    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
	    banner = new BannerView(this);
	    banner.setLayoutParams(params);
	    // Starts hidden; the notice listener's showBanner call is what brings it up.
	    banner.setVisibility(View.GONE);
	    
	    // The activity receives banner events, which is why onBannerLink is overridden here.
	    banner.setOnBannerEventListener(this);
	    
	    LineNotice.setNoticeListener(new AbstractLineNoticeListener() {
	        @Override
	        public void onShowBanner(NotificationData noti) {
	        	banner.showBanner(noti);
	        }

	        @Override
	        public void onReceiveAppLink(String linkUrl) {
	        	// Link URLs are pushed into the game engine under a fixed callback key rather than
	        	// opened natively.
	        	AppToCocos2dx.nativeResponse("LC_LAN_LINK_CALLBACK", linkUrl, AppToCocos2dx.LC_APP_TO_COCOS_PUSH);
	        }

	        @Override
	        public void onMoveTaskToBack() {
	            // Moving to the back ends the whole process instead of leaving it in the
	            // background.
	            Cocos2dxHelper.terminateProcess();
	        }
	    });
		FrameLayout root = (FrameLayout) findViewById(android.R.id.content);
		// The banner is added last, so it sits above the game view inside the content frame.
		root.addView(banner);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try
		{
			// Any failure from the Facebook app-activation call is swallowed so resuming is never
			// interrupted.
			AppEventsLogger.activateApp(getContext(), getContext().getString(R.string.facebook_app_id));
		} catch (Exception e)
		{      
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		FacebookUtils.getInstance().handleActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		FacebookUtils.getInstance().handleStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		FacebookUtils.getInstance().handleStop();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		FacebookUtils.getInstance().handleSaveInstanceState(outState);
	}
	
    @Override
    public void onBannerLink(String linkUrl) {
        Toast.makeText(this, linkUrl, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public boolean isLowMemoryDevice(){
    	
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) LineCocosApplication.getContext().getSystemService(Activity.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        LogObjects.MAIN_LOG.debug("MEMORY : " + memoryInfo.availMem / 1048576L + "MB");
        // Integer division floors to whole megabytes, so 128.9 MB counts as 128 and reports low
        // memory.
        boolean lowFreeMemory = memoryInfo.availMem / 1048576L <= 128;
        
        // Also flags specific device models whose model string contains both tokens, regardless of
        // free memory.
        boolean lowMemoryModel = Build.MODEL.toUpperCase().contains("ZTE") && Build.MODEL.contains("880");
        
        return lowFreeMemory || lowMemoryModel; 
    }
}
