/*
 * Checks for a connected active network and, when there is none, either shows a short toast or
 * offers a dialog that opens the system's wireless settings. Both instance methods share the
 * static check and use the context given at construction.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;

import com.sylefen.manager.view.SchoDialog;

public class CheckNetwork {
	private final Context context;

	public CheckNetwork(Context context) {
		this.context = context;
	}

	public static boolean IsNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as no network instead of throwing.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Whether the network is up; if not, the user is told so. */
	public boolean CheckNetworkAvailable() {
		if (IsNetworkAvailable(context)) {
			return true;
		}
		ToastUtil.show(context, "网络不可用，请检查网络连接");
		return false;
	}

	/** With no network, offers the system's network settings. */
	public void CheckNetworkAndSet() {
		if (IsNetworkAvailable(context)) {
			return;
		}
		final SchoDialog dialog = new SchoDialog(context, "网络设置", "当前网络不可用，是否设置网络？", "设置", "取消");
		dialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first keeps the dialog from lying over the app when the user comes
				// back from the settings screen.
				dialog.dismiss();
				context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		});
		dialog.show();
	}
}
