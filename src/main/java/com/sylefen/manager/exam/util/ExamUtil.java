/*
 * Draws the round letter badge shown to the left of each choice on the exam form. Each call makes
 * a new bitmap, fills a circle on it and centres the choice's letter on top.
 */
package com.sylefen.manager.exam.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.sylefen.module.task.util.CommonUtils;

public class ExamUtil {

	/** The letter badge of choice index (0 is A): white on blue when selected, grey on light grey otherwise. */
	public static Drawable getChoiceCharDrawable(Context context, int index, boolean selected) {
		// A 24dp square; the circle's radius is half of it, so the circle fills the bitmap edge to
		// edge.
		int size = CommonUtils.dp2px(context, 24);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor(selected ? "#82baf1" : "#e6e6e6"));
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setColor(Color.parseColor(selected ? "#ffffff" : "#8b8b8b"));
		paint.setTextSize(CommonUtils.sp2px(context, 13));
		paint.setTextAlign(Paint.Align.CENTER);
		// 65 is 'A', so index 1 draws B. Ascent is negative, so subtracting half of descent plus
		// ascent puts the baseline below the middle, which centres the glyph vertically.
		canvas.drawText(String.valueOf((char) (index + 65)), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
