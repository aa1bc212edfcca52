package cn.sharesdk.framework.utils;

import android.content.Context;

/** Stand-in for ShareSDK's resource lookup: the app's string of that name, 0 when there is none. */
public class R {
	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
