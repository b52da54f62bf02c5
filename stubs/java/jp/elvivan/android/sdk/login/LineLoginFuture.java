/*
 * Stand-in for the sign-in SDK's LineLoginFuture: one login attempt and its outcome.
 */
package jp.elvivan.android.sdk.login;

import jp.elvivan.android.sdk.model.AccessToken;

public interface LineLoginFuture {

    enum Status {
        PROCESSING, SUCCESS, FAILED, CANCELED
    }

    Status getStatus();

    /** The token of a successful login, else null. */
    AccessToken getAccessToken();

    /** Why a failed login failed, else null. */
    Throwable getCause();

    /** Called on the main thread once the login ends (at once if it has ended). */
    void addFutureListener(LineLoginFutureListener listener);
}
