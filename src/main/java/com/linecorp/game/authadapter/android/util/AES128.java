/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, under a 128-bit key
 * derived from the key name. encrypt draws a fresh 16-byte IV for each call and returns unwrapped
 * Base64 of the IV followed by the cipher text. decrypt splits that layout apart again, so both
 * sides must use the same key name, and any failure surfaces as an exception.
 */
package com.linecorp.game.authadapter.android.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 for values kept on the device: each value is encrypted under a key made from its name,
 * with a fresh IV; the result is Base64 of IV and cipher text.
 */
public final class AES128 {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final SecureRandom RANDOM = new SecureRandom();

	private AES128() {
	}

	public static String encrypt(String keyName, String value) throws Exception {
		byte[] iv = new byte[16];
		RANDOM.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key(keyName), new IvParameterSpec(iv));
		byte[] sealed = cipher.doFinal(value.getBytes(UTF8));
		// A 5-byte value pads to one 16-byte block, so out holds 32 bytes and the Base64 text is
		// 44 characters.
		byte[] out = new byte[iv.length + sealed.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(sealed, 0, out, iv.length, sealed.length);
		return android.util.Base64.encodeToString(out, android.util.Base64.NO_WRAP);
	}

	public static String decrypt(String keyName, String encrypted) throws Exception {
		byte[] in = android.util.Base64.decode(encrypted, android.util.Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key(keyName), new IvParameterSpec(in, 0, 16));
		return new String(cipher.doFinal(in, 16, in.length - 16), UTF8);
	}

	private static SecretKeySpec key(String keyName) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyName.getBytes(UTF8));
		// Only the first 16 of the 32 SHA-256 bytes are kept, which gives the 128-bit AES key.
		return new SecretKeySpec(digest, 0, 16, "AES");
	}
}
