package com.sylefen.manager.util;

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
}
