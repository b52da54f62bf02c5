/*
 * Stand-in for the cocos2d-x engine's GL surface view: the view the game draws on. No renderer runs
 * here; it only takes the resume and pause the activity hands it.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.SurfaceView;

public class Cocos2dxGLSurfaceView extends SurfaceView {

    private boolean mRunning;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void onResume() {
        mRunning = true;
    }

    public void onPause() {
        mRunning = false;
    }

    public boolean isRunning() {
        return mRunning;
    }
}
