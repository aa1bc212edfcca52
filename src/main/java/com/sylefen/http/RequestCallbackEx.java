package com.sylefen.http;

import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.sylefen.manager.util.ContextUtil;
import com.sylefen.manager.util.ToastUtil;

/**
 * A request's outcome on the main thread: onStart, then onYes or onNo, then onFinish.
 */
public abstract class RequestCallbackEx<T> extends RequestCallBack<T> {

	@Override
	public void onStart() {
	}

	public abstract void onYes(ResponseInfo<T> responseInfo);

	/** By default the user is told that the request failed. */
	public void onNo(HttpException error, String msg) {
		Log.w("RequestCallbackEx", "request failed: " + msg);
		ToastUtil.show(ContextUtil.getInstance(), "网络连接失败，请稍后重试");
	}

	public abstract void onFinish();

	@Override
	public final void onSuccess(ResponseInfo<T> responseInfo) {
		try {
			onYes(responseInfo);
		} finally {
			onFinish();
		}
	}

	@Override
	public final void onFailure(HttpException error, String msg) {
		try {
			onNo(error, msg);
		} finally {
			onFinish();
		}
	}
}
