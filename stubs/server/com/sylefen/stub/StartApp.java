package com.sylefen.stub;

import android.app.Activity;

import com.sylefen.manager.activity.GuideActivity;
import com.sylefen.manager.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start of the app (README): the server stand-in, then the launcher GuideActivity on the
 * host stand-in; the 2 s splash runs, a first start swipes through the what's-new pages, and the
 * screen reached is printed and saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		Activity screen = Host.start(GuideActivity.class, null);
		Host.pass(2000);
		for (int i = 0; i < 5 && screen.findViewById(R.id.ScrollLayout) != null && !screen.isFinishing(); i++) {
			Host.swipeLeft(screen.findViewById(R.id.ScrollLayout));
		}
		for (Activity next = Host.startNext(); next != null; next = Host.startNext()) {
			screen = next;
			Host.pass(1000);
		}
		File png = new File("target/screen.png");
		Host.snapshot(screen, png);
		System.out.println("Screen reached: " + screen.getClass().getName());
		System.out.println("Texts shown: " + Host.texts(screen.getWindow().getDecorView()));
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}
