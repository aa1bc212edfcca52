/*
 * One shared instance installs itself as the default uncaught-exception handler and keeps the
 * handler it replaces. On a crash it writes the app version and stack trace to a timestamped file
 * in the crash directory, then hands the exception on to the kept handler.
 */
package com.sylefen.manager.util;

import android.content.Context;

import com.sylefen.global.ConstValue;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/** Writes each uncaught exception into SCHO_CRASH (LogService uploads it), then lets the system handler end the app. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// The check makes a second init harmless: without it the kept handler would become this
		// one, and a crash would call itself endlessly.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(ConstValue.SCHO_CRASH);
			dir.mkdirs();
			PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".log")));
			writer.println("version: " + ConstValue.VERSION);
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
