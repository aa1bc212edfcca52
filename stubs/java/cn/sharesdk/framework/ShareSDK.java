package cn.sharesdk.framework;

import android.content.Context;

/** Stand-in for ShareSDK (not served by any registry): there are no platforms to set up. */
public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
