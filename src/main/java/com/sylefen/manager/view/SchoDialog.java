/*
 * Every constructor ends in the five-argument one, which fills the title and message, hides cancel
 * for type 1, shows the check box with its text for type 2, and makes both buttons dismiss.
 * setOkListener replaces OK's dismissing listener outright, so a caller's listener must dismiss,
 * as CheckNetwork and CheckUpdate do.
 */
package com.sylefen.manager.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sylefen.manager.activity.R;

/**
 * The app's message dialog. Type 1 has only an OK button; type 2 also has a check box; the
 * others ask OK or cancel. Either button dismisses the dialog unless an OK listener is set.
 */
public class SchoDialog extends Dialog {
	private final Button ok;
	private final CheckBox checkBox;

	public SchoDialog(Context context, String message) {
		this(context, 0, "提示", message, null);
	}

	public SchoDialog(Context context, int type, String message) {
		this(context, type, "提示", message, null);
	}

	public SchoDialog(Context context, String title, String message, String okText, String cancelText) {
		// Type 0 keeps both buttons; the button texts are set afterwards because the delegated
		// constructor takes only title and message.
		this(context, 0, title, message, null);
		ok.setText(okText);
		((Button) findViewById(R.id.dialog_cancel)).setText(cancelText);
	}

	public SchoDialog(Context context, int type, String title, String message, String checkText) {
		super(context, R.style.ConfirmDialog);
		setContentView(R.layout.scho_dialog);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		((TextView) findViewById(R.id.dialog_message)).setText(message);
		ok = (Button) findViewById(R.id.dialog_ok);
		checkBox = (CheckBox) findViewById(R.id.dialog_check);
		View cancel = findViewById(R.id.dialog_cancel);
		if (type == 1) {
			cancel.setVisibility(View.GONE);
		}
		if (type == 2) {
			checkBox.setText(checkText);
			checkBox.setVisibility(View.VISIBLE);
		}
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		// One shared listener serves both buttons, so replacing the OK listener leaves cancel
		// still dismissing.
		ok.setOnClickListener(close);
		cancel.setOnClickListener(close);
	}

	public void setOkListener(View.OnClickListener listener) {
		ok.setOnClickListener(listener);
	}

	public void setCheckBoxListener(CompoundButton.OnCheckedChangeListener listener) {
		checkBox.setOnCheckedChangeListener(listener);
	}
}
