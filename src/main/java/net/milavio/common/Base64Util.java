/*
 * Converts text to and from the Base64 of its UTF-8 bytes, with no line breaks, and treats null on
 * either side as an empty string.
 */
package net.milavio.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of UTF-8 text, the form the app keeps its encoded columns and codes in.
 */
public class Base64Util {

	/**
	 * An unset (null) value encodes as "".
	 */
	public static String encode(String text) {
		if (text == null) {
			return "";
		}
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decode(String text) {
		if (text == null) {
			return "";
		}
		// The NO_WRAP flag matches the one encode uses. Text that is not Base64 makes
		// Base64.decode throw IllegalArgumentException.
		return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}
}
