/*
 * Static helper with no state. Each call gets a new MessageDigest, so calls on different threads
 * share nothing.
 */
package jp.quatenex.android.commons.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5 {

    private MD5() {
    }

    /** The MD5 digest of the text's UTF-8 bytes, as 32 lower-case hex digits. */
    public static String getMD5(String text) {
        try {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            final StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Each byte gives two digits, high nibble first. Masking with 0xf drops the sign
                // bits, so the byte -1 (0xff) gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
