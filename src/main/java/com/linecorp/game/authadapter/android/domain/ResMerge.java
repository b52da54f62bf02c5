package com.linecorp.game.authadapter.android.domain;

import com.google.gson.JsonElement;

/**
 * One API's answer inside the merged response: its HTTP code and body.
 */
public class ResMerge {

	/**
	 * The HTTP code of this one API, kept apart from its body.
	 */
	private int code;
	private JsonElement data;

	public int getCode() {
		return code;
	}

	public JsonElement getData() {
		return data;
	}
}
