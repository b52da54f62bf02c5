package com.linecorp.game.authadapter.android.domain;

/**
 * A user's profile as the graph APIs give it.
 */
public class InnerProfile {

	/**
	 * No setters; both fields stay null unless filled by reflection.
	 */
	private String mid;
	private String displayName;

	public String getMid() {
		return mid;
	}

	public String getDisplayName() {
		return displayName;
	}
}
