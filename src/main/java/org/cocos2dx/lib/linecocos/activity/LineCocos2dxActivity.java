/*
 * Base activity for the game's Cocos2d-x host; it wires native bridges, billing, analytics and UI
 * helpers into the engine lifecycle. Both onCreate overloads call the superclass first and then a
 * shared private setup, which initialises billing, creates the litmus and mini-webview modules,
 * and registers handlers with the login, purchase and native bridges. Resuming the renderer and
 * analytics depends on the lock screen: onResume does it directly when unlocked, otherwise a
 * USER_PRESENT receiver registered in onResume does it once the user unlocks, and onPause
 * unregisters that receiver. Force-exit callbacks from the bridges end in the two alertAndExit
 * dialogs.
 */
package org.cocos2dx.lib.linecocos.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.linecorp.LGCMM.lan.LANCustomerCenter;
import com.linecorp.common.android.growthy.GrowthyManager;
import com.nhncorp.nelo2.android.NeloLog;

import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.google.BillingManagerGooglePlugin;
import jp.quatenex.common.android.billing.google.GoogleConfig;
import jp.quatenex.common.android.notice.LineNotice;
import jp.quatenex.common.android.notice.notification.view.BannerView;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.linecocos.HostUrl;
import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.activity.modules.GrowthyModule;
import org.cocos2dx.lib.linecocos.activity.modules.LitmusModule;
import org.cocos2dx.lib.linecocos.activity.modules.MiniWebviewModule;
import org.cocos2dx.lib.linecocos.billing.LCBillingManager;
import org.cocos2dx.lib.linecocos.cocos2dx.AppToCocos2dx;
import org.cocos2dx.lib.linecocos.cocos2dx.LANCocos2dxToApp;
import org.cocos2dx.lib.linecocos.cocos2dx.LoginCocos2dxToApp;
import org.cocos2dx.lib.linecocos.cocos2dx.NativeCocos2dxToApp;
import org.cocos2dx.lib.linecocos.cocos2dx.PurchaseCocos2dxToApp;
import org.cocos2dx.lib.linecocos.cocos2dx.handler.ForceExitListener;
import org.cocos2dx.lib.linecocos.cocos2dx.handler.MiniWebviewHandler;
import org.cocos2dx.lib.linecocos.cocos2dx.handler.PlayVideoHandler;
import org.cocos2dx.lib.linecocos.cocos2dx.model.Cocos2dxRequestData;
import org.cocos2dx.lib.linecocos.push.OnlinePushReceiver;
import org.cocos2dx.lib.linecocos.push.receiver.ScreenReceiver;
import org.cocos2dx.lib.linecocos.utils.AppVersionProvider;
import org.cocos2dx.lib.linecocos.utils.LogObjects;
import org.cocos2dx.lib.linecocos.view.ClickableVideoView;

public abstract class LineCocos2dxActivity extends Cocos2dxActivity implements
		BannerView.BannerEventListener {

	/**
	 * Request code for the terms-of-use screen; onActivityResult matches it against requestCode,
	 * not resultCode.
	 */
	public static final int RESULT_CODE_TERMS_OF_USE = 1000;
	/**
	 * Extra names read from the terms-of-use result intent and passed back to the engine as a
	 * Cocos2dxRequestData key/value pair.
	 */
	public static final String INTENT_COCOS2DX_KEY = "intent_cocos2dx_key";
	public static final String INTENT_COCOS2DX_VALUE = "intent_cocos2dx_value";

	protected OnlinePushReceiver mPushReceiver = null;
	protected ClickableVideoView mVideoView = null;
	protected LitmusModule mLitmusModule = null;
	protected MiniWebviewModule mMiniWebview = null;
	
	private IntentFilter mFilter;
	private BroadcastReceiver mScreenReceiver;
	
	
	/**
	 * Shared by the litmus module, the login bridge and the customer-centre bridge so every
	 * force-exit request ends in one of the alertAndExit dialogs.
	 */
	private ForceExitListener mForceExitListener = new ForceExitListener() {
		
		@Override
		public void onForceExit(String title, String contents, String url) {
			alertAndExit(title, contents, url);
		}
		
		@Override
		public void onForceExit() {
			alertAndExit();
		}
	};
	
	/**
	 * Overload for subclasses that own a push receiver; the receiver is stored before the shared
	 * setup runs, so that setup can already see it.
	 */
	protected void onCreate(Bundle savedInstanceState,
			OnlinePushReceiver pushReceiver) {

		super.onCreate(savedInstanceState);
		mPushReceiver = pushReceiver;
		onCreate();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		onCreate();
	}

	/**
	 * Billing failures are caught and logged so a broken store setup does not stop the activity
	 * from starting.
	 */
	private void onCreate() {
		hideSystemUI();
		
		try {
			LCBillingManager.initShop(this);
			LCBillingManager.setupPlugin(this);
		} catch (Throwable e) {
			LogObjects.MAIN_LOG.error(e.getMessage(), e);
			NeloLog.warn("billing",
					"LCBillingManager init error",
					"LineCocosApplication.onCreate()");
		}

		GrowthyManager
				.saveLaunchUri(this.getApplicationContext(), getIntent().getData());
		
		this.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		
		// Created only when still null, so a module set earlier is kept across this setup.
		if( mLitmusModule == null ){
			mLitmusModule = new LitmusModule(this, mForceExitListener);
		}
		// Runs before mMiniWebview is assigned; the webview handler reads the field when called,
		// not when built, which is why each callback null-checks it.
		initCallerModule();
		
		mMiniWebview = new MiniWebviewModule(this);

		// Native crash logging is initialised only outside the local phase.
		if (!LineCocosApplication.getInstance().isLocalPhase()) {
			AppToCocos2dx.nativeNeloInit(HostUrl.getNeloAppId(),
					AppVersionProvider.getInstance().getAppVersion(),
					HostUrl.getNeloServerUrl(),
					HostUrl.getNeloNdkServerPort());
		}
		
		// Screen Filter
		mFilter = new IntentFilter("android.intent.action.USER_PRESENT");
		// Fires on USER_PRESENT, i.e. after the user dismisses the lock screen, and performs the
		// same resume steps that onResume skips while the screen is locked.
		mScreenReceiver = new ScreenReceiver(new ScreenReceiver.ScreenListener() {
			@Override
			public void onScreen() {
				LogObjects.MAIN_LOG.debug("RESUME!!!!!");
				Cocos2dxHelper.onResume();
				if (mGLSurfaceView != null) {
					mGLSurfaceView.onResume();
				}
				GrowthyModule.getInstance().startService();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	/**
	 * Builds the callbacks the engine bridges use to reach this activity; each handler forwards to
	 * the matching module or method.
	 */
	private void initCallerModule(){
		PlayVideoHandler videoHandler = new PlayVideoHandler() {
			@Override
			public void onPlayVideo(String path) {
				playVideo(path);
			}

			@Override
			public void onPlayVideo(String path, int x, int y, int width,
					int height) {
				playVideo(path, x, y, width, height);
			}
		};
		
		
		MiniWebviewHandler webviewHandler = new MiniWebviewHandler() {
			@Override
			public void onAddWebview(String url, int x, int y, int width,
					int height, boolean shadow, boolean isDynamic) {
				
				if( mMiniWebview != null ){
					mMiniWebview.add(url, x, y, width, height, shadow, isDynamic);
				}
			}

			@Override
			public void onRemoveWebview() {
				if( mMiniWebview != null ){
					mMiniWebview.remove();
				}
			}

			@Override
			public void onShowWebview() {
				if( mMiniWebview != null ){
					mMiniWebview.show();
				}
			}

			@Override
			public void onShowWebview(String url, int x, int y, int width,
					int height, boolean shadow) {
				if( mMiniWebview != null ){
					mMiniWebview.show(url, x, y, width, height, shadow);
				}
				
			} 

			@Override
			public void onHideWebview() {
				if( mMiniWebview != null ){
					mMiniWebview.hide();
				}
			}
		};
		
		// The video handler is not registered; video playback requests are not routed here.
		NativeCocos2dxToApp.initWithActivity(this, (PlayVideoHandler) null, webviewHandler);
		LoginCocos2dxToApp.initWithActivity(this, mForceExitListener);
		PurchaseCocos2dxToApp.initWithActivity(this);
		LANCocos2dxToApp.init(mForceExitListener);
		
	}
	
	
	/**
	 * When game files failed to load, only the blocking error dialog is shown, and neither the
	 * receiver nor the renderer is resumed on that path.
	 */
	@Override
	protected void onResume() {
		LogObjects.MAIN_LOG.warn("onResume!!!!!!!!!!");
		super.onResume();

		if (!Cocos2dxHelper.getGameFileLoaded()) {
			AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
			errorDialog
					.setMessage("Your game file is broken.\n"
							+ "Please reinstall LINE CubeHeroes App.");
			errorDialog.setNegativeButton("Exit",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Cocos2dxHelper.terminateProcess();
						}
					});
			errorDialog.show();
		} else {
			if( mLitmusModule != null ){
				mLitmusModule.onResume();
				mLitmusModule.setBoyAndGoToClub("");
			}
			try {
			// Registered on each resume and paired with unregisterReceiver in onPause.
			registerReceiver(mScreenReceiver, mFilter);
			} catch( Exception e ){
				LogObjects.MAIN_LOG.error(e.getMessage(), e);
			}
			
			KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
			boolean isScreenLocked = keyguardManager.inKeyguardRestrictedInputMode(); //잠금화면일 경우에만 true
			// While locked, resuming is left to the USER_PRESENT receiver registered just above.
			if (!isScreenLocked)
			{
				Cocos2dxHelper.onResume();
				if (mGLSurfaceView != null) {
					mGLSurfaceView.onResume();
				}
				GrowthyModule.getInstance().startService();
			}
		}
	}

	@Override
	protected void onPause() {
		LogObjects.MAIN_LOG.warn("onPause!!!!!!!!!!");
		try {
		// unregisterReceiver throws IllegalArgumentException if the receiver was never registered,
		// e.g. after the broken-file branch of onResume, so the exception is caught and logged.
		unregisterReceiver(mScreenReceiver);
		} catch (Exception e ){
			LogObjects.MAIN_LOG.error(e.getMessage(),e);
		}
		
		super.onPause();
	}
	

	@Override
	protected void onStop() {
		// Analytics stops on every onStop; it is restarted by onResume or by the screen receiver.
		GrowthyModule.getInstance().stopService();
		super.onStop();
	}

	protected void onDestroy() {
		
		super.onDestroy();
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Purchase results go straight to the Google billing plugin whatever the data; other
		// request codes are handled only when data is non-null.
		if (requestCode == GoogleConfig.requestCodePurchase) {
			BillingManagerGooglePlugin plugin = (BillingManagerGooglePlugin) PG.GOOGLE
					.getPlugin();
			plugin.handleActivityResult(requestCode, resultCode, data);
		} else if( data != null ) {
			if (requestCode == RESULT_CODE_TERMS_OF_USE) {
				String key = data.getStringExtra(INTENT_COCOS2DX_KEY);
				String value = data.getStringExtra(INTENT_COCOS2DX_VALUE);
				// Result codes other than OK or CANCELED send nothing back to the engine.
				if (resultCode == RESULT_OK) {
					LoginCocos2dxToApp.termsOfUseSuccess(new Cocos2dxRequestData(key, value));
				} else if (resultCode == RESULT_CANCELED) {
					LoginCocos2dxToApp.termsOfUseCancel(new Cocos2dxRequestData(key, value));
				}
			}
		}
		else{
			// Any non-purchase result without data, whatever its request code, reports a
			// terms-of-use cancel with empty key and value.
			LoginCocos2dxToApp.termsOfUseCancel(new Cocos2dxRequestData("", ""));
		}
	}

	/**
	 * Must be called before playVideo, which does nothing while mVideoView is null; the view
	 * starts hidden and is drawn above other surfaces.
	 */
	protected void addVideoView() {
		FrameLayout layout = (FrameLayout) findViewById(android.R.id.content);
		mVideoView = new ClickableVideoView(this);
		mVideoView.setZOrderOnTop(true);
		mVideoView.setVisibility(View.GONE);
		// Tapping stops playback early; both paths hide the view and push "VideoPlaybackFinished"
		// to the engine.
		mVideoView.setVideoViewListener(new ClickableVideoView.VideoViewListener() {
			@Override
			public void onClickCallback() {
				mVideoView.stopPlayback();
				mVideoView.setVisibility(View.GONE);
				AppToCocos2dx.nativeResponse("VideoPlaybackFinished", "", AppToCocos2dx.LC_APP_TO_COCOS_PUSH);
			}

			@Override
			public void onCompletionCallback() {
				mVideoView.setVisibility(View.GONE);
				AppToCocos2dx.nativeResponse("VideoPlaybackFinished", "", AppToCocos2dx.LC_APP_TO_COCOS_PUSH);
			}
		});
		layout.addView(mVideoView);
	}

	/**
	 * Width and height of -1 equal ViewGroup.LayoutParams.MATCH_PARENT, so the video fills the
	 * content frame from the top-left corner.
	 */
	protected void playVideo(final String path) {
		final int width = -1;
		final int height = -1;
		final int x = 0;
		final int y = 0;
		playVideo(path, x, y, width, height);
	}

	/**
	 * Layout runs on the UI thread since the bridge may call from the engine thread.
	 */
	protected void playVideo(final String path, final int x, final int y, final int width, final int height) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mVideoView != null) {

					int realWidth = width;
					int realHeight = height;
					// Positive sizes and the offsets are doubled, e.g. x=10, y=5, width=160,
					// height=90 gives margins 20,10 and a 320x180 view; negative values such as -1
					// pass through unchanged as layout constants.
					if( width > 0 ){
						realWidth = width * 2;
					}
					if( height > 0) {
						realHeight = height * 2;
					}
					FrameLayout.LayoutParams param = 
							new FrameLayout.LayoutParams(realWidth, realHeight );
					
					param.setMargins(x * 2, y * 2, 0, 0);
					
					mVideoView.setLayoutParams(param);
					
					mVideoView.setVisibility(View.VISIBLE);
					mVideoView.setVideoPath(path);
					mVideoView.start();
				}
			}
		});
	}

	/**
	 * Title and message come from string resources named by the customer centre; the dialog cannot
	 * be cancelled, its first button only dismisses it, and the second opens the "help" board
	 * entry for the centre's document id.
	 */
	protected void alertAndExit() {
		final String newTitle = getResources().getString( LANCustomerCenter.getInstance().getBlockTitleId());
		final String newContents = getResources().getString( LANCustomerCenter.getInstance().getBlockContentsId());
		
		final Context context = this.getContext();
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				new AlertDialog.Builder(context)
						.setTitle(newTitle)
						.setMessage(newContents)
						.setCancelable(false)
						.setPositiveButton(LANCustomerCenter.getInstance().getBlockCloseBtnTitleId(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							    dialog.dismiss();
							}
						})
						.setNegativeButton( LANCustomerCenter.getInstance().getBlockToCustomerCenterBtnTitleId(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String docId = LANCustomerCenter.getInstance().getDocumentId();
								LineNotice.showBoardContent("help", docId);
								dialog.dismiss();
							}
						})
						.create().show();
			}
		});

	}

	/**
	 * The only button, OK, ends the process. If url is not blank, it is opened first with the
	 * transition animation turned off.
	 */
	protected void alertAndExit(final String title, final String content, final String url) {
		
		// Captured before posting, because the dialog is built later inside the UI-thread
		// runnable.
		final Context context = this.getContext();
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				new AlertDialog.Builder(context)
						.setTitle(title)
						.setMessage(content)
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (!StringUtils.isBlank(url)) {
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setData(Uri.parse(url));
									startActivity(i);
									//효과 없애는 옵션을 추가
									overridePendingTransition(0,0);
								}
								// Reached after the optional browser launch, so the process ends
								// even when no URL is given.
								Cocos2dxHelper.terminateProcess();
							}
						})
						.create().show();
			}
		});

	}

	/**
	 * Forwards to the litmus module without a null check, so it must not be called before the
	 * shared setup in onCreate.
	 */
	public void setBoyAndGoToClub(String wwf) {
		mLitmusModule.setBoyAndGoToClub(wwf);
	}
	/**
	 * Immersive flags exist only from KitKat (API 19), hence the version check and the NewApi
	 * suppression.
	 */
	@SuppressLint("NewApi")
	private void hideSystemUI() {
		if(isKitkat()) {
			final View decorView = getWindow().getDecorView();

			decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
				// When the system clears the fullscreen bit, for example when the user swipes in
				// the bars, the same immersive flags are set again.
				if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
						decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
								View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
					}
				}
			});
		}
	}

	/**
	 * Window focus can return without a visibility-change callback, so the flags are reapplied
	 * each time focus is gained.
	 */
	@SuppressLint("NewApi")
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(isKitkat() && hasFocus) {
			getWindow().getDecorView()
					.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
							View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	private boolean isKitkat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

}
