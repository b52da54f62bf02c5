/*
 * Caches the app's own version name and code, read from its PackageInfo through the application
 * context. The read happens once, on the first getInstance call. Every later call returns the same
 * values, because they live in static fields.
 */
package org.cocos2dx.lib.linecocos.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.cocos2dx.lib.linecocos.LineCocosApplication;

public class AppVersionProvider {

    private static AppVersionProvider mInstance = null;
    private static String mAppVersion = "";
    private static int mAppVersionCode = 0;


    private AppVersionProvider() {
    }


    public static AppVersionProvider getInstance() {

        if (mInstance == null) {
            mInstance = new AppVersionProvider();

            Context context = LineCocosApplication.getContext();
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);

                mAppVersion = info.versionName;
                mAppVersionCode = info.versionCode;

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                mAppVersion = "";
                mAppVersionCode = 0;
            }

        }

        return mInstance;
    }


    public String getAppVersion() {
        return mAppVersion;
    }


    public int getAppVersionCode() {
        return mAppVersionCode;
    }

}
