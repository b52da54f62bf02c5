/*
 * Parses phase names case-insensitively with English-locale rules; an unknown or null name yields
 * RELEASE, because any exception is caught.
 */
package jp.quatenex.android.commons.lang;

import java.util.Locale;

public enum Phase {
	LOCAL,
	ALPHA,
	BETA,
	RC,
	RELEASE;
	
	public final String lowerCaseName = name().toLowerCase(Locale.ENGLISH);
	
	public static Phase getInstance(String phase) {
		try {
			return valueOf(phase.toUpperCase(Locale.ENGLISH));
		} catch (Exception e) {
			return RELEASE;
		}
	}
}
