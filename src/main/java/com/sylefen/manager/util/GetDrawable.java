/*
 * Scans a spannable text for bracketed codes. Each code that equals an entry of the face-code
 * table gets an image span of the matching picture, sized 20 dp square. The two public arrays are
 * parallel and also feed FaceDialog's picker.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.sylefen.manager.activity.R;
import com.sylefen.module.task.util.CommonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shows the face codes that FaceDialog writes into a text (e.g. "[微笑]") as their pictures. */
public class GetDrawable {
	public static final String[] FACE_CODES = { "[微笑]", "[大笑]", "[难过]", "[惊讶]", "[赞]", "[握手]" };
	public static final int[] FACE_IMAGES = { R.drawable.face_1, R.drawable.face_2, R.drawable.face_3,
			R.drawable.face_4, R.drawable.face_5, R.drawable.face_6 };
	/**
	 * Matches one bracket pair with no brackets inside, so "[[微笑]" yields "[微笑]"; codes not in the
	 * table keep their text.
	 */
	private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

	public SpannableString getDrawable(Context context, SpannableString text) {
		Matcher m = CODE.matcher(text);
		while (m.find()) {
			for (int i = 0; i < FACE_CODES.length; i++) {
				if (FACE_CODES[i].equals(m.group())) {
					Drawable face = context.getResources().getDrawable(FACE_IMAGES[i]);
					int size = CommonUtils.dp2px(context, 20);
					face.setBounds(0, 0, size, size);
					text.setSpan(new ImageSpan(face), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return text;
	}
}
