package com.sylefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.GuideActivity;
import com.sylefen.module.task.util.C;
import com.sylefen.stub.Host;
import com.sylefen.stub.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each test: the server stand-in with its seed data, the app freshly started, nobody signed in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;
	protected Context app;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		server.reset();
		app = RuntimeEnvironment.getApplication();
		// Static state lives on between tests in one JVM; a real process starts with it fresh.
		UserInfo.clearUserInfo();
		C.TASK_INTERFACE_PRE = ConstValue.WEB_ADDRESS + "task/";
	}

	/** Marks the what's-new pages of this version as seen. */
	protected void whatsNewSeen() {
		app.getSharedPreferences("firstused", 0).edit().putBoolean(ConstValue.VERSION, false).commit();
	}

	/** Signs in the seed user 1 (13800000001) the way Login leaves the prefs. */
	protected void signIn() {
		whatsNewSeen();
		app.getSharedPreferences("personal", 0).edit().putString("username", "13800000001").putString("userID", "1")
				.putString("userid", "1").putLong("encode", 1L).commit();
		UserInfo.clearUserInfo();
	}

	/** The app from its launcher past the splash, returning the screen it goes to. */
	protected Activity launch() {
		Host.start(GuideActivity.class, null);
		Host.pass(2000);
		return Host.startNext();
	}

	/** The receivers that lists drawn by the adapter class keep registered for download changes. */
	protected static long receivers(Class<?> adapter) {
		return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(ConstValue.PACKAGE_NAME + ".pauseDownload"))
				.stream().filter(r -> r.getClass().getEnclosingClass() == adapter).count();
	}

	protected Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
