/*
 * Stand-in for the sign-in SDK's LineSdkContext: the SDK's state in this process (its auth manager).
 */
package jp.elvivan.android.sdk;

import jp.elvivan.android.sdk.impl.auth.AuthManagerImpl;
import jp.elvivan.android.sdk.login.LineAuthManager;

public final class LineSdkContext {

    private final AuthManagerImpl authManager = new AuthManagerImpl();

    LineSdkContext() {
    }

    public LineAuthManager getAuthManager() {
        return authManager;
    }
}
