/*
 * Posts the channel id, this app's version and the caller's from tag to QueryVersion.action, then
 * compares the version string in the URL-decoded JSON reply with this app's. On a mismatch it
 * shows a dialog with the new version and its info, whose update button hands the reply's url to
 * ACTION_VIEW. Request failures are ignored, and so are parsing failures.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.view.SchoDialog;

/** Asks the server for the newest version of the app and offers its download when it differs from this one. */
public class CheckUpdate {
	private final Context context;
	private final String from;

	public CheckUpdate(Context context, String from) {
		this.context = context;
		this.from = from;
	}

	public void StartUpdate() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("channelid", ConstValue.CHANNEL_ID);
		params.addBodyParameter("version", ConstValue.VERSION);
		params.addBodyParameter("from", from);
		HttpUtilsSingleton.getInstance().post("QueryVersion.action", params, new RequestCallbackEx<String>() {
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				try {
					final JSONObject version = JSONObject.parseObject(StringUtil.decodeUtf8(responseInfo.result));
					// Any difference, older or newer, counts as an update; a reply without a
					// version field throws here and is swallowed by the catch below.
					if (version.getString("version").equals(ConstValue.VERSION)) {
						return;
					}
					final SchoDialog dialog = new SchoDialog(context, "发现新版本 " + version.getString("version"),
							version.getString("info"), "更新", "以后再说");
					dialog.setOkListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getString("url"))));
						}
					});
					dialog.show();
				} catch (Exception e) {
				}
			}

			@Override
			public void onNo(HttpException error, String msg) {
			}

			@Override
			public void onFinish() {
			}
		});
	}
}
