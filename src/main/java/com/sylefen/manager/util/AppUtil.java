package com.sylefen.manager.util;

import android.content.Context;
import android.os.Build;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;

public class AppUtil {

	/** Signs out: the prefs "personal" are emptied and the cached user is dropped. */
	public static void clearPersonalInfo(Context context) {
		context.getSharedPreferences("personal", Context.MODE_PRIVATE).edit().clear().commit();
		UserInfo.clearUserInfo();
	}

	/** Sent as the header Scho-App-Info: platform, system version, app version, channel. */
	public static String getAppInfo() {
		return "android;" + Build.VERSION.RELEASE + ";" + ConstValue.VERSION + ";" + ConstValue.CHANNEL_ID;
	}
}
