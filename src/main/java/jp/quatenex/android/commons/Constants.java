package jp.quatenex.android.commons;

/**
 * Holds shared constants only; the private constructor stops instances.
 */
public final class Constants {

	/** A typed null, so overloaded calls stay unambiguous. */
	public static final String NULL_STR = null;

	private Constants() {
	}
}
