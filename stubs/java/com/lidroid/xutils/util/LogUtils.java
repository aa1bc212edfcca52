package com.lidroid.xutils.util;

import android.util.Log;

/** Stand-in for xUtils 2's LogUtils (not served by any registry): debug log with the caller's class as tag. */
public class LogUtils {
	public static void d(String content) {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		String className = caller.getClassName();
		Log.d(className.substring(className.lastIndexOf('.') + 1), content);
	}
}
