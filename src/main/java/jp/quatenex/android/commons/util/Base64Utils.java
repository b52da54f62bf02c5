package jp.quatenex.android.commons.util;

import android.util.Base64;

import java.nio.charset.Charset;

public final class Base64Utils {

    private Base64Utils() {
    }

    /** Base64 of the text's UTF-8 bytes, on one line. */
    public static String encode(String text) {
        // No line breaks and no trailing newline. For example, "ab" gives "YWI=". A null text
        // throws.
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
