/*
 * Fetches the auth manager from the global SDK context and returns its current login future, cast
 * to the implementation type. If the manager or a non-null future has any other concrete type, it
 * throws a RuntimeException instead of failing later with a cast error.
 */
package jp.elvivan.android.sdk.activity;

import jp.elvivan.android.sdk.LineSdkContextManager;
import jp.elvivan.android.sdk.impl.auth.AuthManagerImpl;
import jp.elvivan.android.sdk.impl.auth.LoginFutureImpl;
import jp.elvivan.android.sdk.login.LineAuthManager;
import jp.elvivan.android.sdk.login.LineLoginFuture;

/**
 * Returns the login future currently held by the SDK's auth manager.
 */
public final class LoginFutureAccessor {

	protected static final LoginFutureImpl getLoginFuture() {
		
		LineAuthManager manager = LineSdkContextManager.getSdkContext().getAuthManager();
		if (!(manager instanceof AuthManagerImpl)) {
			throw new RuntimeException("AuthManager instance was not jp.elvivan.android.sdk.login.impl.LineAuthManagerImpl.");
		}
		
		LineLoginFuture loginFuture = ((AuthManagerImpl) manager).getCurrentLoginFuture();
		// A null future passes this check and is returned as null, so callers must handle null.
		if (loginFuture != null && !(loginFuture instanceof LoginFutureImpl)) {
			throw new RuntimeException("LoginFuture instance was not jp.elvivan.android.sdk.login.impl.LineLoginFutureImpl.");
		}
		return (LoginFutureImpl) loginFuture;
	}
}
