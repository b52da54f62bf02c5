package org.cocos2dx.lib.linecocos.line.login.line;

import android.app.Activity;

import jp.elvivan.android.sdk.login.LineAuthManager;
import jp.elvivan.android.sdk.login.LineLoginFuture;
import jp.elvivan.android.sdk.login.LineLoginFutureListener;

/**
 * LINE Login의 기능을 처리하는 클래스
 */
public class LineConfigure {

    public static final String TAG = LineConfigure.class.getName();

    private final LineAuthManager lineAuthManager;
    private LineLoginFutureListener loginListener;
    private LineLoginFuture lineLoginFuture;

    /**
     * The listener is attached to the future in login(); with this constructor it is set once up
     * front.
     */
    public LineConfigure(LineAuthManager lineAuthManager, LineLoginFutureListener loginListener) {
        this.lineAuthManager = lineAuthManager;
        this.loginListener = loginListener;
    }

    /**
     * With this constructor the listener stays null until setLineListener is called, and login()
     * passes whatever is set at that time.
     */
    public LineConfigure(LineAuthManager lineAuthManager) {
        this.lineAuthManager = lineAuthManager;
    }

    public void setLineListener(LineLoginFutureListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * LINEに登録されているIDでログインさせるメソッド
     * @param activity 対象のアクティビティ
     */
    public void login(Activity activity) {

        try {
            // Each call replaces the stored future, so only the latest login attempt gets the
            // listener.
            lineLoginFuture = lineAuthManager.login(activity);
        } catch (Exception e){
            // The login's own exception goes to the caller, so no listener is added to an earlier
            // attempt's future or to none.
            throw e;
        }
        lineLoginFuture.addFutureListener(loginListener);
    }

    public void logout() {
        lineAuthManager.logout();
    }

    public LineAuthManager getLineAuthManager() {
        return lineAuthManager;
    }
}
