/*
 * Converts strings to and from the text forms the selfcare requests use. encrypt and decrypt pair
 * the AES cipher with hex text under one fixed key. encode and decode pair UTF-8 bytes with Base64
 * and use no key. Any cipher failure surfaces as IllegalArgumentException.
 */
package com.solsadex.ic.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The wire scheme shared with the operator's servers: request paths and values are
 * encrypted (AES/ECB/PKCS5Padding, lowercase hex) or encoded (URL-safe Base64, no padding),
 * so that the result can stand in a URL path.
 */
public class CryptoUtil {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final byte[] KEY = "Sl5dX1cApPk3y2O1".getBytes(Charset.forName("UTF-8"));
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

	public static String encrypt(String plain) {
		byte[] out = cipher(Cipher.ENCRYPT_MODE, plain.getBytes(UTF8));
		StringBuilder hex = new StringBuilder(out.length * 2);
		for (byte b : out) {
			// Each byte becomes two hex digits, high nibble first. Masking with 0xf drops the
			// sign, so byte -1 gives "ff".
			hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}

	public static String decrypt(String hex) {
		// An odd length, such as "abc", cannot form whole bytes, so it is rejected before any
		// parsing.
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("not an encrypted value");
		}
		byte[] in = new byte[hex.length() / 2];
		for (int i = 0; i < in.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			// Character.digit returns -1 for any character that is not a hex digit in either case.
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("not an encrypted value");
			}
			in[i] = (byte) ((high << 4) | low);
		}
		return new String(cipher(Cipher.DECRYPT_MODE, in), UTF8);
	}

	public static String encode(String plain) {
		return Base64.encodeToString(plain.getBytes(UTF8), BASE64_FLAGS);
	}

	public static String decode(String encoded) {
		return new String(Base64.decode(encoded, BASE64_FLAGS), UTF8);
	}

	private static byte[] cipher(int mode, byte[] input) {
		try {
			// A new Cipher is created on each call, so no cipher state is shared between calls or
			// threads.
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, new SecretKeySpec(KEY, "AES"));
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			// Padding or key errors, for example when decrypting text that encrypt did not produce
			// with this key, become an unchecked exception that callers must catch themselves.
			throw new IllegalArgumentException(e);
		}
	}
}
