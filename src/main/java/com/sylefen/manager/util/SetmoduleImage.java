/*
 * Chooses a background drawable for a view from a module tag string, comparing the tag against the
 * same nine literal tags in the same order and falling back to a default drawable when none match.
 * The first two methods read the tag from a list row and use the module_ drawables. The last two
 * use the bg_study_ drawables and, on no match, also put the default module text on a TextView.
 * Nothing is shared between calls, so each call depends only on its arguments.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sylefen.manager.activity.R;

import java.util.List;
import java.util.Map;

public class SetmoduleImage {

	/**
	 * Reads the tag stored under "moduleTag" in the row at position and calls toString on it,
	 * since the map values are Objects. A position out of range, a missing row or a missing key
	 * makes the read throw, and the catch leaves str as "", which matches no tag and so sets
	 * module_default. A null context or view is used outside the try and still throws.
	 */
	public static void setmoduleforDownLoad(int position, List<Map<String, Object>> listItems,Context context ,View v) {
		String str = "";
		try{
		 str = listItems.get(position).get("moduleTag").toString();
		}catch (Exception e){
			// missing item or tag: fall through to the default image
		}

			// Each match uses equals, so it is exact and case- and space-sensitive; a tag with a
			// trailing space, for example, falls through to module_default.
			if (str.equals("漫画秀")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_manhuaxiu));
			} else if (str.equals("百宝箱")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_zhutiku));
			} else if (str.equals("映像馆")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_yingxiangguan));
			} else if (str.equals("故事汇")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_gushihui));
			} else if (str.equals("悦读慧")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_ruiduhui));
			} else if (str.equals("资讯台")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_zixuntai));
			} else if (str.equals("公开课")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_gongkaike));
			} else if (str.equals("企业课堂")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_qiye));
			} else if (str.equals("校园资讯")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_xiaoyuan));
			} else {
				// Reached for any tag not among the nine, including the "" left by a failed read.
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_default));
			}
	}
	
	/**
	 * Works like setmoduleforDownLoad with the same tags and module_ drawables, but for rows whose
	 * values are already Strings.
	 */
	public static void setmoduleforDownLoadDetail(int position, List<Map<String, String>> listItems,Context context ,View v) {
		String str = "";
		try{
		 str = listItems.get(position).get("moduleTag").toString();
		}catch (Exception e){
			// missing item or tag: fall through to the default image
		}

			if (str.equals("漫画秀")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_manhuaxiu));
			} else if (str.equals("百宝箱")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_zhutiku));
			} else if (str.equals("映像馆")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_yingxiangguan));
			} else if (str.equals("故事汇")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_gushihui));
			} else if (str.equals("悦读慧")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_ruiduhui));
			} else if (str.equals("资讯台")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_zixuntai));
			} else if (str.equals("公开课")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_gongkaike));
			} else if (str.equals("企业课堂")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_qiye));
			} else if (str.equals("校园资讯")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_xiaoyuan));
			} else {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.module_default));
			}
	}

	/**
	 * Same lookup as the list methods, but with the bg_study_ drawables. Only the default branch
	 * touches the text; a matched tag changes the background and leaves whatever text the view
	 * already holds.
	 */
	public static void setmoduleString(int position, List<Map<String, String>> listItems,Context context ,View v) {
		String str = "";
		try{
		 str = listItems.get(position).get("moduleTag").toString();
		}catch (Exception e){
			// missing item or tag: fall through to the default background
		}
		
			if (str.equals("漫画秀")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_mhx));
			} else if (str.equals("百宝箱")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_bbx));
			} else if (str.equals("映像馆")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_yxg));
			} else if (str.equals("故事汇")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_gsh));
			} else if (str.equals("悦读慧")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_ydh));
			} else if (str.equals("资讯台")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_zxt));
			} else if (str.equals("公开课")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_gkk));
			} else if (str.equals("企业课堂")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_qy));
			} else if (str.equals("校园资讯")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_xy));
			} else {
				// A missing row or tag ends here as well, because the failed read leaves str as
				// "".
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_default));
				// The check guards the cast, so a plain View gets only the background, while any
				// TextView subclass also gets the default text.
				if (v instanceof TextView) {
					((TextView)v).setText(context.getResources().getString(R.string.course_module_default_text));
				}
			}
	}

	/**
	 * Takes the tag directly, and position is never read. A null tag changes nothing, so the view
	 * keeps its current background, unlike the list-based methods, which set the default drawable
	 * when the tag cannot be read.
	 */
	public static void setmodule(int position, String str,Context context ,View v) {

		if (str != null) {
			if (str.equals("漫画秀")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_mhx));
			} else if (str.equals("百宝箱")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_bbx));
			} else if (str.equals("映像馆")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_yxg));
			} else if (str.equals("故事汇")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_gsh));
			} else if (str.equals("悦读慧")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_ydh));
			} else if (str.equals("资讯台")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_zxt));
			} else if (str.equals("公开课")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_gkk));
			} else if (str.equals("企业课堂")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_qy));
			} else if (str.equals("校园资讯")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_xy));
			} else {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_study_default));
				// As in setmoduleString, the default text is set only when the view is a TextView
				// and the tag matched none of the nine.
				if (v instanceof TextView) {
					((TextView)v).setText(context.getResources().getString(R.string.course_module_default_text));
				}
			}
		}
	}
}
