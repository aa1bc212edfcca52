package com.lidroid.xutils;

import android.view.View;

/**
 * Stand-in for xUtils 2's ViewUtils (not served by any registry). The app has no
 * annotated view fields, so injecting binds nothing.
 */
public class ViewUtils {
	public static void inject(Object handler, View view) {
	}
}
