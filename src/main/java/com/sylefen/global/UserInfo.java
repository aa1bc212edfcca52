/*
 * Caches the signed-in user's account, id and auth token in static fields, each read from the
 * "personal" preferences on first use. clearUserInfo empties the cache, so the next getter reads
 * the preferences again.
 */
package com.sylefen.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.sylefen.manager.util.ContextUtil;

/**
 * The signed-in user, read from the prefs "personal" that Login writes, and kept until
 * clearUserInfo.
 */
public class UserInfo {
	private static String account;
	private static String userId;
	private static String encode;

	private static SharedPreferences personal() {
		return ContextUtil.getInstance().getSharedPreferences("personal", Context.MODE_PRIVATE);
	}

	public static String getAccount() {
		// A cached value is kept until clearUserInfo, even if the preferences change in the
		// meantime.
		if (account == null) {
			account = personal().getString("username", "");
		}
		return account;
	}

	public static String getUserId() {
		if (userId == null) {
			userId = personal().getString("userID", "0");
		}
		return userId;
	}

	public static String getEncode() {
		if (encode == null) {
			// The stored long is turned into text, so with nothing stored the token reads "0".
			encode = "" + personal().getLong("encode", 0);
		}
		return encode;
	}

	public static void clearUserInfo() {
		account = null;
		userId = null;
		encode = null;
	}
}
