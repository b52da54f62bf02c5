package com.linecorp.game.guestlogin.android.core;

import com.linecorp.game.guestlogin.android.domain.GuestAuth;

/**
 * Receives the guest login's result: code 0 with the guest's auth data, else the error and null.
 */
public interface GuestLoginAuthListener {

	/**
	 * code is an int here, while the auth adapter's listener uses long.
	 */
	void onAuthAsyncComplete(int code, String message, GuestAuth authInfo);
}
