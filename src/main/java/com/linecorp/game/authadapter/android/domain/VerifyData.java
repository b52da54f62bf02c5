package com.linecorp.game.authadapter.android.domain;

/**
 * The data of a successful verify.
 */
public class VerifyData {

	/**
	 * No setter; null unless the verify answer's data carried a gameToken.
	 */
	private String gameToken;

	public String getGameToken() {
		return gameToken;
	}
}
