/*
 * Stand-in for the integrity library's table of hidden strings (its keys, field names and server
 * addresses, kept encoded inside the library) and for where it keeps the game user id. The table
 * is not in this tree: every entry reads as empty text, and nothing is decoded.
 */
package com.linecorp.mobilesec.litmus;

import android.content.Context;
import android.content.SharedPreferences;

final class ParamKeys {

	private static final String PREFS = "litmus";
	private static final String USER_ID = "user_id";

	private ParamKeys() {
	}

	/** Readies the table; this stand-in has no entries to ready. */
	static void init() {
	}

	static String getKey(int index) {
		return "";
	}

	static String get(int index) {
		return getKey(index);
	}

	/** Text from the library's server can only be read with the library's key: nothing is read here. */
	static String decrypt(String text) {
		return null;
	}

	static String getUserId(Context context) {
		return prefs(context).getString(USER_ID, null);
	}

	static void setUserId(Context context, String userId) {
		prefs(context).edit().putString(USER_ID, userId).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
