package com.linecorp.game.authadapter.android.domain;

/**
 * A user's best score, by MID.
 */
public class InnerScoreWithId {

	private String mid;
	/**
	 * 0 when the JSON carries no curScoreBest, the default of a long.
	 */
	private long curScoreBest;

	public String getMid() {
		return mid;
	}

	public long getCurScoreBest() {
		return curScoreBest;
	}
}
