package com.sylefen.module.task.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The options of a question: single (radio) or multiple choice, and whether they can be chosen. */
public class CustomGroup extends LinearLayout {
	private boolean radioButton;
	private boolean checkAble = true;

	public CustomGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isRadioButton() {
		return radioButton;
	}

	public void setRadioButton(boolean radioButton) {
		this.radioButton = radioButton;
	}

	public boolean isCheckAble() {
		return checkAble;
	}

	public void setCheckAble(boolean checkAble) {
		this.checkAble = checkAble;
	}
}
