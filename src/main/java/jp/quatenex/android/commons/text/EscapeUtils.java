package jp.quatenex.android.commons.text;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class EscapeUtils {

	private EscapeUtils() {
	}

	/**
	 * URL-encodes s as UTF-8 (a space becomes '+'). A null s gives "".
	 */
	public static String encodeUrl(String s) {
		if (s == null) {
			return "";
		}
		try {
			// UTF-8 is always supported, so the catch is not expected to run. For example, "a b&c"
			// gives "a+b%26c".
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
