package com.linecorp.game.authadapter.android.domain;

/**
 * One line of a ranking: the user's profile and best score.
 */
public class InnerProfileWithScore {

	private final String mid;
	private final String displayName;
	private final long score;

	/**
	 * Copies mid and name out of profile, so a null profile throws NullPointerException.
	 */
	public InnerProfileWithScore(InnerProfile profile, long score) {
		this.mid = profile.getMid();
		this.displayName = profile.getDisplayName();
		this.score = score;
	}
}
