/*
 * Stand-in for the notice SDK's string helpers.
 */
package jp.quatenex.common.android.notice.commons;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
