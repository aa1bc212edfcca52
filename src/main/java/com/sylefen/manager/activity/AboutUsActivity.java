/*
 * Shows the about screen with the app name followed by ConstValue.VERSION; if VERSION is unset,
 * the text ends in "null". back simply finishes the activity.
 */
package com.sylefen.manager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sylefen.global.ConstValue;

/** 关于我们: the app, its version and what it is for. */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.app_name) + " " + ConstValue.VERSION);
	}

	public void back(View v) {
		finish();
	}
}
