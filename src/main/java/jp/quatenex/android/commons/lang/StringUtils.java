package jp.quatenex.android.commons.lang;

/**
 * Null-safe String checks: empty means null or "", blank means null or only whitespace.
 */
public final class StringUtils {

	private StringUtils() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isBlank(String s) {
		// trim drops characters up to U+0020, so "\t \n" is blank but a non-breaking space is not.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}
}
