/*
 * Stand-in for the cocos2d-x engine's Cocos2dxHelper: the engine's state seen from Java. Resuming
 * and pausing the engine print "[engine] resume" / "[engine] pause" on System.out, as the engine
 * stand-in's native library prints the game's replies.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public final class Cocos2dxHelper {

    private static boolean sNativeLoaded;
    private static boolean sGameFileLoaded = true;
    private static boolean sResumed;

    private Cocos2dxHelper() {
    }

    static synchronized void loadNativeLibrary() {
        if (!sNativeLoaded) {
            System.loadLibrary("cocos2dcpp");
            sNativeLoaded = true;
        }
    }

    /**
     * Only clears the resumed flag; the engine's init also sets up assets and sound.
     */
    static void init(Activity activity) {
        sResumed = false;
    }

    /** Whether the game's files were found and loaded; false when they are broken. */
    public static boolean getGameFileLoaded() {
        return sGameFileLoaded;
    }

    /** Set by the game's file check: false when the game's files are broken. */
    public static void setGameFileLoaded(boolean loaded) {
        sGameFileLoaded = loaded;
    }

    public static void onResume() {
        sResumed = true;
        System.out.println("[engine] resume");
    }

    public static void onPause() {
        if (sResumed) {
            sResumed = false;
            System.out.println("[engine] pause");
        }
    }

    /** Ends the game's process. */
    public static void terminateProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
