/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity: an Activity that loads the game's native
 * library (the stand-in built from stubs/jni/cocos2dcpp.c), shows the game's GL view and hands the
 * life cycle to the engine. The game itself is not here.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {

    private static Context sContext;

    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    /** Loads the game's native library once, as the engine does before the game runs. */
    public static synchronized void loadNativeLibrary() {
        Cocos2dxHelper.loadNativeLibrary();
    }

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        loadNativeLibrary();
        Cocos2dxHelper.init(this);

        FrameLayout frameLayout = new FrameLayout(this);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        frameLayout.addView(mGLSurfaceView);
        setContentView(frameLayout);
    }

    /**
     * Unlike the engine's activity, this stub has no onResume, so nothing here resumes the engine
     * or the view.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Cocos2dxHelper.onPause();
        mGLSurfaceView.onPause();
    }

    /** A device whose memory class is at most 64 MB runs the game's low-memory settings. */
    public boolean isLowMemoryDevice() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        return am.getMemoryClass() <= 64;
    }
}
