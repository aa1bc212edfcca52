package com.lidroid.xutils.http;

/** Stand-in for xUtils 2's ResponseInfo (not served by any registry): the status and the body. */
public final class ResponseInfo<T> {
	public final int statusCode;
	public final T result;

	public ResponseInfo(int statusCode, T result) {
		this.statusCode = statusCode;
		this.result = result;
	}
}
