package com.sylefen.module.task.activity;

import android.support.v4.app.Fragment;

/** A task screen that TaskDetailActivity's reload button reloads while it is showing. */
public abstract class ReloadFragment extends Fragment implements TaskDetailActivity.IOnReload {

	@Override
	public void onResume() {
		super.onResume();
		((TaskDetailActivity) getActivity()).setOnReload(this);
	}
}
