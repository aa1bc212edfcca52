/*
 * Title bar of the exam screens. It inflates exam_header into itself and keeps the title and back
 * views, and each screen sets the text and attaches its own back handler.
 */
package com.sylefen.manager.exam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylefen.manager.activity.R;

/** The title bar of the exam screens: a back button and the title. */
public class ExamHeaderView extends LinearLayout {
	private TextView tvTitle;
	private View btnBack;

	public ExamHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this view as root adds the layout's views as its children, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.exam_header, this);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnBack = findViewById(R.id.btn_back);
	}

	public void setTitleText(String title) {
		tvTitle.setText(title);
	}

	public View getBtnBack() {
		return btnBack;
	}
}
