package com.linecorp.game.authadapter.android.domain;

/**
 * The verify request: the encrypted MID and access token.
 */
public class ReqVerifyData extends ReqBase {

	private String reqStr;

	/**
	 * Takes the string already encrypted; this class does no encryption itself.
	 */
	public void setReqStr(String reqStr) {
		this.reqStr = reqStr;
	}
}
