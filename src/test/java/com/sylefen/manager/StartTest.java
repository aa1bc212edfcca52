/*
 * Checks the app's start-up and first screens: configuration built from the test server's address
 * and port, plus the folders, image disk cache and crash handler it prepares. It also covers the
 * once-per-version guide, routing by the saved sign-in preferences, tag syncing, the new-version
 * offer and encrypted image caching. Each test starts the app or a single activity through
 * AppTestBase and Host. It compares the results with server.data, the JSON the test server answers
 * from.
 */
package com.sylefen.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylefen.AppTestBase;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.GuideActivity;
import com.sylefen.manager.activity.LoginOrRegisterActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.TabManager;
import com.sylefen.manager.data.DBTagHelper;
import com.sylefen.manager.download.DownloadManager;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.secure.FileSecUtil;
import com.sylefen.manager.secure.SecureDiscCache;
import com.sylefen.manager.util.CrashHandler;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.stub.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class StartTest extends AppTestBase {

	@Test
	public void appStartReadsItsConfigurationAndPreparesTheDevice() {
		assertEquals("http://127.0.0.1:" + server.port + server.webPath, ConstValue.WEB_ADDRESS);
		assertEquals("http://127.0.0.1:" + server.port + server.newWebPath, ConstValue.WEB_ADDRESS_NEW);
		assertEquals("8", ConstValue.CHANNEL_ID);
		// The socket port is one above the HTTP port, e.g. a server on 8080 gives 8081.
		assertEquals(server.port + 1, ConstValue.SOCKETPORT);
		assertEquals(20, DownloadManager.MAX_DOWNLOAD_COURSE_NUM);
		assertEquals("1.0", ConstValue.VERSION);
		assertEquals("1.0", app.getSharedPreferences("version", 0).getString("versionCode", null));
		assertEquals(app.getPackageName(), ConstValue.PACKAGE_NAME);
		assertTrue(new File(ConstValue.SCHO_DOWNLOAD).isDirectory());
		assertTrue(new File(ConstValue.SCHO_CRASH).isDirectory());
		assertTrue(ImageLoader.getInstance().getDiskCache() instanceof SecureDiscCache);
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
	}

	@Test
	public void whatsNewShowsOncePerVersionAndSwipingPastItOpensTheChooser() {
		GuideActivity guide = Host.start(GuideActivity.class, null);
		// 2000 ms pass first, then three left swipes are needed: the guide is still open before
		// each swipe and finishing after the third.
		Host.pass(2000);
		for (int i = 0; i < 3; i++) {
			assertFalse(guide.isFinishing());
			Host.swipeLeft(guide.findViewById(R.id.ScrollLayout));
		}
		assertTrue(guide.isFinishing());
		assertTrue(Host.startNext() instanceof LoginOrRegisterActivity);

		// A second launch goes straight to the chooser, as the guide shows only once for this
		// version.
		assertTrue(launch() instanceof LoginOrRegisterActivity);
	}

	@Test
	public void backDuringTheSplashOpensNoScreen() {
		whatsNewSeen();
		ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class).setup();
		// After back and full teardown, the 2000 ms that pass give any delayed start time to
		// appear; none does.
		guide.get().onBackPressed();
		guide.pause().stop().destroy();
		Host.pass(2000);
		assertNull(nextStarted());
	}

	@Test
	public void routingBySignInPrefs() {
		whatsNewSeen();
		// Of the three cases, only a non-"0" userID together with a nonzero encode opens
		// TabManager; later edits keep the other keys, so username stays set throughout.
		app.getSharedPreferences("personal", 0).edit().putString("username", "13800000001").putString("userID", "0")
				.putLong("encode", 5).commit();
		assertTrue(launch() instanceof LoginOrRegisterActivity);

		app.getSharedPreferences("personal", 0).edit().putString("userID", "7").putLong("encode", 0).commit();
		assertTrue(launch() instanceof LoginOrRegisterActivity);

		app.getSharedPreferences("personal", 0).edit().putLong("encode", 5).commit();
		assertTrue(launch() instanceof TabManager);
	}

	@Test
	public void tagsAreReplacedByTheServersAndKeptWhenItSendsNone() throws Exception {
		final DBTagHelper tags = new DBTagHelper(app);
		launch();
		Host.waitUntil("the tags", () -> tags.findAll().equals(server.data.getJSONArray("tags")));

		server.data.put("tags", new JSONArray());
		launch();
		// Waiting for the second QueryTag.action request and then 300 ms for its answer to be
		// handled shows that an empty list from the server leaves the five stored tags in place.
		Host.waitUntil("the tag call", () -> server.served.stream().filter(s -> s.endsWith("QueryTag.action")).count() == 2);
		Thread.sleep(300);
		assertEquals(5, tags.findAll().size());
	}

	@Test
	public void chooserOffersANewVersionAndClosesOnTheFinishBroadcast() {
		// Raising the server's version to 1.1, above the app's 1.0, makes the chooser show the
		// update dialog.
		server.data.getJSONObject("version").put("version", "1.1");
		Activity chooser = Host.start(LoginOrRegisterActivity.class, null);
		Host.waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof SchoDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		// Confirming starts an ACTION_VIEW intent whose data is the version's url.
		Intent download = nextStarted();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(server.data.getJSONObject("version").getString("url"), download.getDataString());

		app.sendBroadcast(new Intent(ConstValue.PACKAGE_NAME + ".finishActivity"));
		// Host.idle runs the queued broadcast so the chooser's receiver can finish it before the
		// check.
		Host.idle();
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void imagesAreCachedEncryptedAndReadBack() throws Exception {
		ImageView view = new ImageView(app);
		// UrlUtil.preUrl turns the relative path into the key used for both getFilePath and get
		// below.
		ImageLoaderUtil.displayImage("files/sample.png", view);
		Host.waitUntil("the image", () -> view.getDrawable() != null);
		SecureDiscCache cache = (SecureDiscCache) ImageLoader.getInstance().getDiskCache();
		String cached = cache.getFilePath(UrlUtil.preUrl("files/sample.png"));
		byte[] original = Files.readAllBytes(new File("stubs/files/sample.png").toPath());
		// The file on disk differs from the source bytes and leaves no decrypt temp file beside
		// it, yet decrypting it with FileSecUtil.SEC_KEY gives the source back.
		assertFalse(Arrays.equals(original, Files.readAllBytes(new File(cached).toPath())));
		assertFalse(new File(cached + FileSecUtil.DECRYPT_TEMP_FILE_TYPE).exists());
		File plain = new FileSecUtil().decrypt(new File(cached), cached + ".plain", FileSecUtil.SEC_KEY);
		assertArrayEquals(original, Files.readAllBytes(plain.toPath()));
		assertNotNull(cache.get(UrlUtil.preUrl("files/sample.png")));
	}
}
