/*
 * Inflates the and_one layout into a popup above the given anchor and dismisses it after one
 * second, through a handler on the calling thread.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.sylefen.manager.activity.R;

/** The "+1" that shows above a control for a moment after an up-vote or a favourite. */
public class PopWindowOfAndOne {
	private final Context context;

	public PopWindowOfAndOne(Context context) {
		this.context = context;
	}

	public void addAndOneView(View anchor) {
		final PopupWindow pop = new PopupWindow(LayoutInflater.from(context).inflate(R.layout.and_one, null),
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Minus twice the anchor height moves the popup's top from the anchor's bottom to one
		// anchor height above its top: for a 40 px anchor, 40 px above it.
		pop.showAsDropDown(anchor, 0, -2 * anchor.getHeight());
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pop.dismiss();
			}
		}, 1000);
	}
}
