package com.sylefen.manager.util;

import android.widget.EditText;

public class WidgetUtil {

	/** Marks a field that must not be empty and puts the cursor in it. */
	public static void alertNotNull(EditText field) {
		field.setError("不能为空");
		field.requestFocus();
	}
}
