/*
 * Holds a guest's MID, tokens and expiry as plain fields, each set separately. Nothing is checked,
 * so any field may stay null or zero.
 */
package com.linecorp.game.guestlogin.android.domain;

/**
 * A guest's MID, tokens and expiry (milliseconds since the epoch).
 */
public class GuestAuth {

	private String mid;
	private String accessToken;
	private String refreshToken;
	private long expiresDate;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public long getExpiresDate() {
		return expiresDate;
	}

	public void setExpiresDate(long expiresDate) {
		this.expiresDate = expiresDate;
	}

	@Override
	public String toString() {
		// Only the MID and the expiry are printed; both tokens stay out of the text.
		return "GuestAuth[mid=" + mid + ", expiresDate=" + expiresDate + "]";
	}
}
