/*
 * Stand-in for the sign-in SDK's AccessToken model.
 */
package jp.elvivan.android.sdk.model;

public final class AccessToken {

    public final String mid;
    public final String accessToken;
    public final String refreshToken;
    /** Expiry, in milliseconds since the epoch. */
    public final long expire;

    public AccessToken(String mid, String accessToken, String refreshToken, long expire) {
        this.mid = mid;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expire = expire;
    }
}
