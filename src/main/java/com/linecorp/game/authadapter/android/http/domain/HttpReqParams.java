package com.linecorp.game.authadapter.android.http.domain;

import java.util.Map;

/**
 * One request's headers, form parameters and body (the auth and guest-login libraries both use it).
 */
public class HttpReqParams {

	private Map<String, String> headers;
	private Map<String, String> params;
	private String entity;

	/**
	 * The maps are held as given, not copied; later changes by the caller show here.
	 */
	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	/**
	 * There is no setter for params, so it stays null unless filled by reflection.
	 */
	public Map<String, String> getParams() {
		return params;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}
}
