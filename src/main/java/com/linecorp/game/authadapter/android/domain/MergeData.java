/*
 * Holds one API call of a merged request: the HTTP method, headers and body as Gson JSON objects,
 * and the query as a ready-built string, set only through setters.
 */
package com.linecorp.game.authadapter.android.domain;

import com.google.gson.JsonObject;

/**
 * One API call inside a merged request.
 */
public class MergeData {

	private String method;
	private JsonObject headers;
	private JsonObject body;
	private String queries;

	public void setMethod(String method) {
		this.method = method;
	}

	public void setHeaders(JsonObject headers) {
		this.headers = headers;
	}

	public void setBody(JsonObject body) {
		this.body = body;
	}

	public void setQueries(String queries) {
		this.queries = queries;
	}
}
