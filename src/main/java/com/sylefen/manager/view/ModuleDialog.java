/*
 * Shows the module_dialog layout in the ConfirmDialog style, closable by a touch outside. Each of
 * the six setters wires a click listener to one cell, module_1 through module_6, so callers choose
 * the action for each module.
 */
package com.sylefen.manager.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.sylefen.manager.activity.R;

/** A grid of the six content modules (百宝箱, 悦读慧, 公开课, 故事汇, 映像馆, 漫画秀) to pick one from. */
public class ModuleDialog extends Dialog {

	public ModuleDialog(Context context) {
		super(context, R.style.ConfirmDialog);
		setContentView(R.layout.module_dialog);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * A new listener replaces any earlier one; the dialog does not dismiss itself on a click, so
	 * the listener has to.
	 */
	public void SetModuleClickListener_1(View.OnClickListener listener) {
		findViewById(R.id.module_1).setOnClickListener(listener);
	}

	public void SetModuleClickListener_2(View.OnClickListener listener) {
		findViewById(R.id.module_2).setOnClickListener(listener);
	}

	public void SetModuleClickListener_3(View.OnClickListener listener) {
		findViewById(R.id.module_3).setOnClickListener(listener);
	}

	public void SetModuleClickListener_4(View.OnClickListener listener) {
		findViewById(R.id.module_4).setOnClickListener(listener);
	}

	public void SetModuleClickListener_5(View.OnClickListener listener) {
		findViewById(R.id.module_5).setOnClickListener(listener);
	}

	public void SetModuleClickListener_6(View.OnClickListener listener) {
		findViewById(R.id.module_6).setOnClickListener(listener);
	}
}
