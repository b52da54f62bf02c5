/*
 * Stand-in for the integrity library's encoder of the values it reports. Its encoding is the
 * library's and not in this tree; this one is one-way (a SHA-256 digest), so what the library
 * hides stays hidden and nothing decodes it.
 */
package com.linecorp.mobilesec.litmus;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class ByteEncoder {

	private ByteEncoder() {
	}

	static byte[] encode(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
