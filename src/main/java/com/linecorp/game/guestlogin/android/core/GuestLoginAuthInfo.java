/*
 * Holds the guest login's state in memory as plain fields with getters and setters, plus a reset
 * and a summary for the log. The strings start empty and the expiry starts at the epoch, so
 * getters return non-null values unless a setter was given null.
 */
package com.linecorp.game.guestlogin.android.core;

import java.util.Date;

/**
 * The guest's state in memory: app id, device UUID, MID, tokens, expiry, whether the guest is
 * registered and which request (4097 add user, 4098 refresh token, 0 none) is due.
 */
public class GuestLoginAuthInfo {

	private String strAppID = "";
	private String strUUID = "";
	private String strMID = "";
	private String strAccessToken = "";
	private String strRefreshToken = "";
	/**
	 * Date(0) is the epoch, so a fresh or reset state has an expiry that is already past.
	 */
	private Date expiresDate = new Date(0L);
	private boolean alreadyAuthorized;
	private int requestType;

	public String getStrAppID() {
		return strAppID;
	}

	public void setStrAppID(String strAppID) {
		this.strAppID = strAppID;
	}

	public String getStrUUID() {
		return strUUID;
	}

	public void setStrUUID(String strUUID) {
		this.strUUID = strUUID;
	}

	public String getStrMID() {
		return strMID;
	}

	public void setStrMID(String strMID) {
		this.strMID = strMID;
	}

	public String getStrAccessToken() {
		return strAccessToken;
	}

	public void setStrAccessToken(String strAccessToken) {
		this.strAccessToken = strAccessToken;
	}

	public String getStrRefreshToken() {
		return strRefreshToken;
	}

	public void setStrRefreshToken(String strRefreshToken) {
		this.strRefreshToken = strRefreshToken;
	}

	public Date getExpiresDate() {
		return expiresDate;
	}

	public void setExpiresDate(Date expiresDate) {
		this.expiresDate = expiresDate;
	}

	public boolean isAlreadyAuthorized() {
		return alreadyAuthorized;
	}

	public void setAlreadyAuthorized(boolean alreadyAuthorized) {
		this.alreadyAuthorized = alreadyAuthorized;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	/** Clears the guest's identity and tokens. */
	public void resetStoredAuthInfo() {
		// strAppID is kept; the reset clears the guest's identity, tokens, expiry and flags, but
		// not the app they belong to.
		strUUID = "";
		strMID = "";
		strAccessToken = "";
		strRefreshToken = "";
		expiresDate = new Date(0L);
		alreadyAuthorized = false;
		requestType = 0;
	}

	/** For the log: the state without the tokens. */
	public String getGuestLoginAuthInfo() {
		// The access and refresh tokens are left out so that the result can go to the log; the
		// expiry prints through Date's own toString.
		return "appId:" + strAppID + ", UUID:" + strUUID + ", MID:" + strMID + ", expiresDate:" + expiresDate
				+ ", alreadyAuthorized:" + alreadyAuthorized + ", requestType:" + requestType;
	}
}
