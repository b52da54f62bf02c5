package com.linecorp.game.authadapter.android.domain;

import com.google.gson.JsonElement;

/**
 * The ranking meta API's answer inside a merged response.
 */
public class InnerResGetRankingMetaInfo {

	/**
	 * A double, so a code of 200 prints as 200.0; compare it as a number.
	 */
	private double statusCode;
	private long cacheInterval;
	private JsonElement data;

	public double getStatusCode() {
		return statusCode;
	}

	public long getCacheInterval() {
		return cacheInterval;
	}

	public JsonElement getData() {
		return data;
	}
}
