package com.sylefen.manager.util;

import java.security.MessageDigest;

public class MD5 {

	/** The password as the server keeps it: the MD5 hex of the password salted with the account name. */
	public static String getMD5password(String username, String password) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest((username + password).getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
