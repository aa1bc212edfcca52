/*
 * Holds app-wide settings as non-final static fields, which stay null (0 for SOCKETPORT) until
 * something assigns them. It also holds fixed local folder paths under the external storage root.
 */
package com.sylefen.global;

import android.os.Environment;

/**
 * Values read at start-up (res/xml/cfg.xml, the package, the version) and the local folders.
 */
public class ConstValue {
	public static String PACKAGE_NAME;
	public static String VERSION;
	public static String WEB_ADDRESS;
	public static String WEB_ADDRESS_NEW;
	public static String CHAT_SERVER_ADDRESS;
	public static int SOCKETPORT;
	public static String CHANNEL_ID;
	public static String COMPANYID_STATIC;

	/**
	 * Computed once when the class loads, so the storage path is fixed at that moment; each folder
	 * below appends to it and ends with a slash.
	 */
	public static final String SCHO_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/scho/";
	public static final String SCHO_DOWNLOAD = SCHO_ROOT + "download/";
	public static final String SCHO_TEMP = SCHO_ROOT + "temp/";
	public static final String SCHO_UIL_CACHE = SCHO_ROOT + "uil_cache/";
	public static final String SCHO_CHAT = SCHO_ROOT + "chat/";
	public static final String SCHO_CRASH = SCHO_ROOT + "crash/";
}
