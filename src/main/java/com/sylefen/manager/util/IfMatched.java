/*
 * Whole-string regex checks; null and empty input both give false, since each pattern needs at
 * least one character.
 */
package com.sylefen.manager.util;

import java.util.regex.Pattern;

public class IfMatched {
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern NUMERIC = Pattern.compile("^\\d+$");

	/** A mainland mobile number: 11 digits starting with 13 to 19. */
	public static boolean isPhoneNumber(String str) {
		return str != null && PHONE.matcher(str).matches();
	}

	public static boolean isNumeric(String str) {
		return str != null && NUMERIC.matcher(str).matches();
	}
}
