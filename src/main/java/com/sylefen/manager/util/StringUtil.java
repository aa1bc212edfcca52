package com.sylefen.manager.util;

import android.content.Context;
import android.text.SpannableString;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class StringUtil {

	/** The server URL-encodes its UTF-8 replies; null stays null, text that is not encoded stays as it is. */
	public static String decodeUtf8(String str) {
		if (str == null) {
			return null;
		}
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		} catch (IllegalArgumentException e) {
			return str;
		}
	}

	/** The text with its face codes shown as pictures. */
	public static CharSequence getSpString(Context context, String str) {
		return new GetDrawable().getDrawable(context, new SpannableString(str));
	}
}
