package com.linecorp.game.authadapter.android.domain;

import com.google.gson.JsonElement;

/**
 * An API's answer inside a merged response: its status code and data.
 */
public class InnerResGetScore {

	/**
	 * A double: 200 prints as 200.0, so compare numerically, not as text.
	 */
	private double statusCode;
	private JsonElement data;

	public double getStatusCode() {
		return statusCode;
	}

	public JsonElement getData() {
		return data;
	}
}
