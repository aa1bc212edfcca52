/*
 * Static reads and writes of the private preferences file "personal", the same file
 * AppUtil.clearPersonalInfo empties; each write commits synchronously.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The user's settings and profile, in the prefs "personal". */
public class SchoSet {

	private static SharedPreferences personal(Context context) {
		return context.getSharedPreferences("personal", Context.MODE_PRIVATE);
	}

	public static void set(Context context, String key, String value) {
		personal(context).edit().putString(key, value).commit();
	}

	public static void set(Context context, String key, int value) {
		personal(context).edit().putInt(key, value).commit();
	}

	public static void set(Context context, String key, long value) {
		personal(context).edit().putLong(key, value).commit();
	}

	/**
	 * Returns defValue when the key is missing; a key stored as a string or long makes getInt
	 * throw ClassCastException.
	 */
	public static int get(Context context, String key, int defValue) {
		return personal(context).getInt(key, defValue);
	}
}
