/*
 * Stand-in for the cocos2d-x engine's GL surface view: the view the game draws on. No renderer runs
 * here; it only takes the resume and pause the activity hands it.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.SurfaceView;

public class Cocos2dxGLSurfaceView extends SurfaceView {

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
