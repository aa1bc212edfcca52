package com.sylefen.manager.service;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.manager.util.UrlUtil;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.util.List;

/** Blocking calls to the server, made off the main thread. */
public class SendService {
	public static Context context;

	/**
	 * POSTs the params to WEB_ADDRESS + action and returns the reply's body; "connection interruption"
	 * when the server can't be reached, null when it answers with an error.
	 */
	public static String receiveData(Context ctx, String action, List<NameValuePair> params) {
		try {
			return HttpUtilsSingleton.getInstance().sendSync(UrlUtil.preUrl(action), params);
		} catch (IOException e) {
			return "connection interruption";
		} catch (HttpException e) {
			return null;
		}
	}
}
