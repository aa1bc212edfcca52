package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Stand-in for ShareSDK's one-key share page (not served by any registry): it shows the share's
 * title and text; sharing reaches no platform, which it reports through the callback as an error,
 * and closing the page reports a cancel.
 */
public class OnekeyShare {
	private String title;
	private String text;
	private PlatformActionListener callback;

	public void setNotification(int icon, String title) {
	}

	public void setUrl(String url) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setAddress(String address) {
	}

	public void setDialogMode() {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		final Platform platform = new Platform();
		new AlertDialog.Builder(context).setTitle(title).setMessage(text)
				.setPositiveButton("分享", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							callback.onError(platform, 0, new IllegalStateException("no share platform is reachable"));
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							callback.onCancel(platform, 0);
						}
					}
				}).show();
	}
}
