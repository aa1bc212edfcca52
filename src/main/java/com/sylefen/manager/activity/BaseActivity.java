/*
 * Base screen that plays a slide-in-from-right transition in onCreate unless the flag was cleared
 * first. Its static helpers apply the matching open and close transitions to any activity.
 */
package com.sylefen.manager.activity;

import android.app.Activity;
import android.os.Bundle;

/** The activities' base: a screen slides in when it opens, unless setHasInAnim(false) came first. */
public class BaseActivity extends Activity {
	private boolean hasInAnim = true;

	/**
	 * Takes effect only if called before this class's onCreate runs, since the flag is read only
	 * there.
	 */
	public void setHasInAnim(boolean hasInAnim) {
		this.hasInAnim = hasInAnim;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (hasInAnim) {
			activityInAnim(this);
		}
	}

	public static void activityInAnim(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public static void activityOutAnim(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
