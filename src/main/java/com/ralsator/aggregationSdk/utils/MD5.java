/*
 * Signs text with MD5: sign hashes the UTF-8 bytes of content followed by key, and writes the
 * 16-byte digest as lowercase hex.
 */
package com.ralsator.aggregationSdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	/** The lowercase hex MD5 of content followed by key. */
	public static String sign(String content, String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((content + key).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// %02x writes each byte as two digits, so the result is always 32 characters long.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
