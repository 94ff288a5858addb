package com.sytadex.go.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes text with MD5 through one static method and keeps no state. Each digest byte becomes two
 * hex digits, high nibble first, so the result is always 32 characters, e.g. byte 0x0a gives "0a";
 * a missing MD5 provider gives null.
 */
public class Md5Utils {
	/**
	 * The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits; null for null text.
	 */
	public static String md5(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(32);
			for (byte b : digest) {
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
