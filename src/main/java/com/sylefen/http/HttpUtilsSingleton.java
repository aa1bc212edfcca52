/*
 * Sends form POSTs and plain GETs over HttpURLConnection and returns the reply body as text. post
 * and get resolve the address through UrlUtil.preUrl and pass it to send. send calls onStart on
 * the caller's thread, runs sendSync on a pool of worker threads, and posts onSuccess or onFailure
 * to the main looper. sendSync adds the UserInfo token and an app-info header to each request and
 * throws for any status other than 200.
 */
package com.sylefen.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.util.AppUtil;
import com.sylefen.manager.util.UrlUtil;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's HTTP client: relative actions go to WEB_ADDRESS (UrlUtil.preUrl), full URLs as they
 * are; asynchronous calls report to their callback (which may be null) on the main thread.
 */
public class HttpUtilsSingleton {
	private static HttpUtilsSingleton instance;

	/**
	 * At most three requests run at once; later ones wait in the pool's queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized HttpUtilsSingleton getInstance() {
		if (instance == null) {
			instance = new HttpUtilsSingleton();
		}
		return instance;
	}

	public void post(String url, RequestParams params, RequestCallBack<String> callBack) {
		send(UrlUtil.preUrl(url), params.getBodyParams(), callBack);
	}

	public void get(String url, RequestCallBack<String> callBack) {
		// A null parameter list is what makes sendSync issue a GET.
		send(UrlUtil.preUrl(url), null, callBack);
	}

	private void send(final String url, final List<NameValuePair> params, final RequestCallBack<String> callBack) {
		if (callBack != null) {
			// Runs synchronously before the request is queued, on whichever thread called post or
			// get.
			callBack.onStart();
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final String result = sendSync(url, params);
					mainHandler.post(new Runnable() {
						public void run() {
							if (callBack != null) {
								// The status is always reported as 200, because sendSync throws
								// for any other code.
								callBack.onSuccess(new ResponseInfo<String>(200, result));
							}
						}
					});
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						public void run() {
							if (callBack != null) {
								// Other failures, such as IO errors or timeouts, are wrapped, so
								// the callback always receives an HttpException.
								HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
								callBack.onFailure(error, e.getMessage());
							}
						}
					});
				}
			}
		});
	}

	/** A blocking request: POST of the form params, or GET when there are none; the body of a 200 reply. */
	public String sendSync(String url, List<NameValuePair> params) throws IOException, HttpException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting may take up to 10 s and each read up to 20 s; going past either throws and
		// ends in onFailure.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		// Headers are built for each request, so after clearUserInfo the token is read again from
		// the preferences here.
		conn.setRequestProperty("X-Auth-Token", UserInfo.getEncode());
		conn.setRequestProperty("Scho-App-Info", AppUtil.getAppInfo());
		if (params != null) {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				// Each name and value is URL-encoded as UTF-8, and a null value becomes empty; for
				// example, a="x y" and b=null give a=x+y&b=.
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			// Turning on output is what makes HttpURLConnection send a POST instead of its default
			// GET.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
		}
		// Asking for the response code sends the request and blocks until the status line arrives.
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			// The code and message travel in the exception; a 404, for example, reaches onFailure
			// with code 404.
			throw new HttpException(code, conn.getResponseMessage());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Reads to the end of the stream in 4 KB chunks, then decodes the whole body as UTF-8.
		while ((n = in.read(buffer)) != -1) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
