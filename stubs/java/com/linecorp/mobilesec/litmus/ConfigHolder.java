/*
 * Stand-in for the integrity library's configuration: what its server sends (the lists the checks
 * look for, their keys, the configuration's version). None arrives here, since the server's
 * address is one of the library's hidden strings: the keys stay null and the version unknown.
 */
package com.linecorp.mobilesec.litmus;

import android.content.Context;

final class ConfigHolder {

	/** The configuration's version, null while none has arrived. */
	static String pver;
	/** The configuration's value reported with each log, null while none has arrived. */
	static String value;

	int init(Context context) {
		return 0;
	}

	/** Nothing from the server can be read here (see ParamKeys.decrypt), so nothing is applied: -1. */
	int update(Context context, String config, String status) {
		return -1;
	}

	String getRootKey() {
		return null;
	}

	String getCheatKey() {
		return null;
	}

	String getCheatSecret() {
		return null;
	}

	String getBlueStacksKey() {
		return null;
	}

	String getMobizenKey() {
		return null;
	}
}
