/*
 * A dialog in the ConfirmDialog style that an outside touch does not close, built only through
 * createDialog. setMessage returns the dialog so calls chain, as in
 * createDialog(ctx).setMessage(text).show().
 */
package com.sylefen.manager.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.sylefen.manager.activity.R;

/** The app's waiting dialog: a spinner and a message. */
public class SchoProgress extends Dialog {

	private SchoProgress(Context context) {
		super(context, R.style.ConfirmDialog);
		setContentView(R.layout.scho_progress);
		setCanceledOnTouchOutside(false);
	}

	public static SchoProgress createDialog(Context context) {
		return new SchoProgress(context);
	}

	public SchoProgress setMessage(String message) {
		((TextView) findViewById(R.id.progress_message)).setText(message);
		return this;
	}
}
