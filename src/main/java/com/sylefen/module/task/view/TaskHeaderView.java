package com.sylefen.module.task.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylefen.manager.activity.R;

/** The header of the task screens: a back button (task_back) and a title (task_title). */
public class TaskHeaderView extends LinearLayout {
	private final TextView title;

	public TaskHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.task_header, this, true);
		title = (TextView) findViewById(R.id.task_title);
	}

	public void setTaskTitle(int resId) {
		title.setText(resId);
	}

	public void setTaskTitle(String text) {
		title.setText(text);
	}
}
