package com.lidroid.xutils.exception;

/** Stand-in for xUtils 2's DbException (not served by any registry); checked, as in xUtils. */
public class DbException extends Exception {
	public DbException(Throwable throwable) {
		super(throwable);
	}
}
