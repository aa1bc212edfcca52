/*
 * Static helpers that read a raw resource as UTF-8 text and convert dp or sp to whole pixels.
 */
package com.sylefen.module.task.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CommonUtils {

	/** The whole text of a raw resource, or null if it cannot be read. */
	public static String getFromRaw(Context context, int rawId) {
		try {
			InputStream in = context.getResources().openRawResource(rawId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The bytes are decoded only after all of them are collected, so a multibyte character
			// split across two 1024-byte reads is not broken.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 30dp at density 1.75 is 52.5,
		// which gives 53.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
