/*
 * Stand-in for the sign-in SDK's AuthManagerImpl: the account of this device logs in at once; each
 * login makes a new access token here, for that account's mid.
 */
package jp.elvivan.android.sdk.impl.auth;

import android.app.Activity;

import java.security.SecureRandom;

import jp.elvivan.android.sdk.login.LineAuthManager;
import jp.elvivan.android.sdk.login.LineLoginFuture;
import jp.elvivan.android.sdk.model.AccessToken;

public final class AuthManagerImpl implements LineAuthManager {

    /** How long a token made here lasts. */
    public static final long TOKEN_LIFETIME_MILLIS = 10L * 24 * 60 * 60 * 1000;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** The device's account; its mids never start with "t", which marks guests. */
    private final String mid = "u" + randomHex(16);
    private LoginFutureImpl currentLoginFuture;
    private AccessToken accessToken;

    @Override
    public LineLoginFuture login(Activity activity) {
        LoginFutureImpl future = new LoginFutureImpl();
        synchronized (this) {
            currentLoginFuture = future;
        }
        if (activity == null) {
            future.end(LineLoginFuture.Status.FAILED, null, new IllegalArgumentException("login needs an activity"));
        } else {
            future.end(LineLoginFuture.Status.SUCCESS, issueToken(), null);
        }
        return future;
    }

    @Override
    public synchronized void logout() {
        accessToken = null;
        currentLoginFuture = null;
    }

    public synchronized LineLoginFuture getCurrentLoginFuture() {
        return currentLoginFuture;
    }

    /** The token of the logged-in account, or null. */
    public synchronized AccessToken getAccessToken() {
        if (accessToken != null && accessToken.expire < System.currentTimeMillis()) {
            accessToken = null;
        }
        return accessToken;
    }

    /** Logs the device's account in with a new token. */
    public synchronized AccessToken issueToken() {
        accessToken = new AccessToken(mid, randomHex(24), randomHex(24), System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
        return accessToken;
    }

    public static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
