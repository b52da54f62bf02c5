/*
 * Stand-in for the sign-in SDK's LineAuthManager: logs the device's account in and out.
 */
package jp.elvivan.android.sdk.login;

import android.app.Activity;

public interface LineAuthManager {

    LineLoginFuture login(Activity activity);

    void logout();
}
