/*
 * Reports whether a package is installed by asking the application's PackageManager for its info.
 * A NameNotFoundException means the package is absent, and any returned info means it is present.
 * Access goes through a lazily created singleton that keeps no other state.
 */
package org.cocos2dx.lib.linecocos.utils;

import android.content.pm.PackageManager;

import org.cocos2dx.lib.linecocos.LineCocosApplication;

/**
 * 해당 어플이 설치 여부를 체크하는 클래스
 */
public class AppInstalledChecker {

    private static AppInstalledChecker mInstance = null;


    public static AppInstalledChecker getInstance() {
        if (mInstance == null) {
            mInstance = new AppInstalledChecker();
        }

        return mInstance;
    }


    private AppInstalledChecker() {

    }


    public boolean isInstalled(String packageId) {

        boolean isInstalled = false;
        PackageManager pMgr = LineCocosApplication.getInstance().getPackageManager();

        try {
            pMgr.getPackageInfo(packageId, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }


    // 라인 설치 우부 체크
    public boolean isLINEInstalled() {
        // Checks one fixed package ID. Nothing is cached, so each call reflects the device at that
        // moment.
        return isInstalled("jp.quatenex.line.android");
    }
}
