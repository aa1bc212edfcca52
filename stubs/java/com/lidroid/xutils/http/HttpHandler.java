package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for xUtils 2's HttpHandler (not served by any registry), as far as the app uses it:
 * one file download on a background thread, resumed from the bytes already on disk when
 * autoResume is set, reported to its RequestCallBack on the main thread, stoppable.
 */
public class HttpHandler<T> implements Runnable {

	public enum State {
		WAITING(0), STARTED(1), LOADING(2), FAILURE(3), STOPPED(4), SUCCESS(5);

		private final int value;

		State(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final String url;
	private final File target;
	private final boolean autoResume;
	private final RequestCallBack<T> callBack;
	private volatile State state = State.WAITING;

	public HttpHandler(String url, String target, boolean autoResume, RequestCallBack<T> callBack) {
		this.url = url;
		this.target = new File(target);
		this.autoResume = autoResume;
		this.callBack = callBack;
	}

	public HttpHandler<T> start() {
		EXECUTOR.execute(this);
		return this;
	}

	public State getState() {
		return state;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callBack;
	}

	public void stop() {
		if (moveTo(State.STOPPED)) {
			callBack.onStopped();
		}
	}

	/** Moves on to the next state, unless the download has stopped, failed or succeeded already. */
	private synchronized boolean moveTo(State next) {
		if (state == State.STOPPED || state == State.FAILURE || state == State.SUCCESS) {
			return false;
		}
		state = next;
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		if (!moveTo(State.STARTED)) {
			return;
		}
		post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		try {
			long done = autoResume && target.exists() ? target.length() : 0;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new HttpException(code, conn.getResponseMessage());
			}
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				done = 0;
			}
			final long total = done + Math.max(conn.getContentLength(), 0);
			target.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(target, done > 0);
			byte[] buffer = new byte[8192];
			int n;
			try {
				while ((n = in.read(buffer)) != -1 && moveTo(State.LOADING)) {
					out.write(buffer, 0, n);
					done += n;
					final long current = done;
					post(new Runnable() {
						public void run() {
							callBack.onLoading(total, current, false);
						}
					});
				}
			} finally {
				out.close();
				in.close();
			}
			if (!moveTo(State.SUCCESS)) {
				return;
			}
			post(new Runnable() {
				public void run() {
					callBack.onSuccess(new ResponseInfo<T>(200, (T) target));
				}
			});
		} catch (final Exception e) {
			if (!moveTo(State.FAILURE)) {
				return;
			}
			post(new Runnable() {
				public void run() {
					HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
					callBack.onFailure(error, e.getMessage());
				}
			});
		}
	}

	/** Runs r on the main thread unless the download has been stopped by then. */
	private void post(final Runnable r) {
		MAIN.post(new Runnable() {
			public void run() {
				if (state != State.STOPPED) {
					r.run();
				}
			}
		});
	}
}
