package com.linecorp.game.authadapter.android.domain;

/**
 * A login's MID, tokens and expiry (milliseconds since the epoch).
 */
public class AuthInfo {

	/**
	 * There are no setters; every field keeps null or 0 unless filled by reflection.
	 */
	private String mid;
	private String accessToken;
	private String refreshToken;
	private long expiresDate;

	public String getMid() {
		return mid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public long getExpiresDate() {
		return expiresDate;
	}
}
