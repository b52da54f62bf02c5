package com.linecorp.game.authadapter.android.domain;

import java.util.List;

/**
 * The friends the graph APIs give.
 */
public class InnerFriendsList {

	private List<InnerProfile> contacts;

	/**
	 * Returns the held list itself, or null when it was never set.
	 */
	public List<InnerProfile> getContacts() {
		return contacts;
	}
}
