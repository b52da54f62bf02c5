/*
 * Stand-in for the sign-in SDK's LineLoginFutureListener.
 */
package jp.elvivan.android.sdk.login;

public interface LineLoginFutureListener {

    void loginComplete(LineLoginFuture future);
}
