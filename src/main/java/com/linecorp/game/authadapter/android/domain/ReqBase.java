/*
 * Carries the four fields that every game-server request names; the ranking, present-meta and
 * verify requests inherit them. Each field starts null and is set on its own through its setter,
 * and nothing here checks their values.
 */
package com.linecorp.game.authadapter.android.domain;

/**
 * What every request to the game server names: transaction, app, country and language.
 */
public class ReqBase {

	private String txid;
	private String appId;
	private String countryCode;
	private String acceptLanguage;

	public String getTxid() {
		return txid;
	}

	public void setTxid(String txid) {
		this.txid = txid;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getAcceptLanguage() {
		return acceptLanguage;
	}

	public void setAcceptLanguage(String acceptLanguage) {
		this.acceptLanguage = acceptLanguage;
	}
}
