/*
 * Robolectric tests of course downloads, started from a course page, from a feed row, or through
 * DownloadManager with a minimal course map. They check that the saved file differs from the
 * served bytes yet FileSecUtil decrypts it back to them, that a downloaded course, picture or
 * video opens offline, and that the manager screen stops, resumes, deletes and clears downloads.
 * They also cover the course limit, resuming from a partial .tmp file, failures and a rebuild of
 * the manager from its database. External storage is set mounted before each test, and the shared
 * manager always comes from DownloadService. Some checks of a still-running download sit inside
 * synchronized (server) blocks.
 */
package com.sylefen.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lidroid.xutils.http.HttpHandler.State;
import com.sylefen.AppTestBase;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.DownlloadMainActivity;
import com.sylefen.manager.activity.HafoCourseActivity;
import com.sylefen.manager.activity.NoteActivity;
import com.sylefen.manager.activity.NoteNoCommentActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.ShowVideoActivity;
import com.sylefen.manager.activity.TabManager;
import com.sylefen.manager.download.DownloadInfo;
import com.sylefen.manager.download.DownloadManager;
import com.sylefen.manager.download.DownloadService;
import com.sylefen.manager.download.DownloadUtil;
import com.sylefen.manager.secure.FileSecUtil;
import com.sylefen.stub.Host;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadTest extends AppTestBase {

	@Before
	public void sdCardIn() {
		// Downloads need external storage to be mounted, so it is set before each test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private DownloadManager dm() {
		// The manager is shared and comes from DownloadService; restart clears it so the next call
		// builds a new one.
		return DownloadService.getDownloadManager(app);
	}

	/** Starts the download of a course row whose large picture is files/file, and returns it. */
	private DownloadInfo add(String courseId, String file) {
		// These are the keys DownloadUtil.getCourseFromMap reads here; the course id later finds
		// the entry again through getDownloadInfoByCourse.
		Map<String, String> row = new HashMap<String, String>();
		row.put("module_content_ID", courseId);
		row.put("maintitle", "课程" + courseId);
		row.put("maximageurl", "files/" + file);
		dm().addNewDownload(row.get("maintitle"), true, false, DownloadUtil.getCourseFromMap(row));
		return dm().getDownloadInfoByCourse(courseId);
	}

	private static DownloadInfo ended(DownloadInfo info) {
		// Both success and failure count as an end, so tests of a failing download wait the same
		// way.
		Host.waitUntil("the download of " + info.getCourse().getCourseId(),
				() -> info.getState() == State.SUCCESS || info.getState() == State.FAILURE);
		return info;
	}

	/** The downloaded file as the app decrypts it. */
	private static byte[] plain(DownloadInfo info) throws Exception {
		File kept = new File(info.getFileSavePath());
		// decrypt writes a plain copy beside the kept file, named with the DECRYPT_TEMP_FILE_TYPE
		// suffix, using SEC_KEY, and the test reads that copy's bytes.
		return Files.readAllBytes(new FileSecUtil().decrypt(kept, kept + FileSecUtil.DECRYPT_TEMP_FILE_TYPE, FileSecUtil.SEC_KEY).toPath());
	}

	private static byte[] served(String file) throws Exception {
		// The stub server's files are read from stubs/files, relative to the working directory.
		return Files.readAllBytes(new File("stubs/files", file).toPath());
	}

	/** As when the app's process ends and starts again: the manager is made anew from the database. */
	private static void restart() throws Exception {
		// The field is static, so it is cleared with a null target, and the next dm() call makes a
		// new manager.
		Field manager = DownloadService.class.getDeclaredField("downloadManager");
		manager.setAccessible(true);
		manager.set(null, null);
	}

	/** Signed in, from the app's start to the 哈佛视角 tab. */
	private HafoCourseActivity feed() {
		signIn();
		return (HafoCourseActivity) Host.openTab((TabManager) launch(), "哈佛视角");
	}

	private static void tap(View view) {
		view.performClick();
		// 100 ms after each tap lets the main looper run what the click posted.
		Host.pass(100);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps OK in the dialog that asks the question. */
	private static void confirm(String question) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(question, ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		tap(dialog.findViewById(R.id.dialog_ok));
	}

	/** The row view of a page of the download manager (0 finished, 1 running). */
	private static View row(Activity manager, int page, int position) {
		ListView list = (ListView) ((ViewGroup) manager.findViewById(R.id.pager)).getChildAt(page).findViewById(R.id.course);
		// A page whose list is not visible gives null instead of a row.
		return list.getVisibility() == View.VISIBLE ? list.getAdapter().getView(position, null, list) : null;
	}

	/** The feed's list with its first page of courses (101, 102, 103). */
	private ListView feedRows() {
		ListView list = (ListView) feed().findViewById(R.id.listview);
		// The count includes the header and footer rows.
		Host.waitUntil("the feed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		return list;
	}

	/** The view of a feed row (1 is the first course), bound by the feed's adapter. */
	private static View feedRow(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The course page of the feed's first course (101, whose large picture is its file). */
	private static NoteActivity coursePage(ListView feed) {
		// Position 1 is the first course, since position 0 is the header row.
		tap(feedRow(feed, 1));
		return (NoteActivity) Host.startNext();
	}

	@Test
	public void aCourseDownloadsOnceFromItsPageAndFromItsRow() throws Exception {
		ListView feed = feedRows();
		NoteActivity page = coursePage(feed);
		TextView button = (TextView) page.findViewById(R.id.tv_download);
		assertEquals("下载", button.getText().toString());
		DownloadInfo info;
		synchronized (server) {
			tap(button);
			info = dm().getDownloadInfoByCourse("101");
			// Inside the lock the download is still running, and the button already reads 正在下载.
			assertEquals("正在下载", button.getText().toString());
		}
		ended(info);
		Host.pass(100);
		assertEquals("已下载", button.getText().toString());
		byte[] file = served("course101_big.png");
		// The saved file differs from the served bytes but decrypts back to them, and the .tmp
		// file is gone.
		assertFalse(Arrays.equals(file, Files.readAllBytes(new File(info.getFileSavePath()).toPath())));
		assertArrayEquals(file, plain(info));
		assertFalse(new File(info.getFileSavePath() + ".tmp").exists());
		List<String> downloadActions = Arrays.asList(".addNewDownloadInfo", ".newdowanloadCourse", ".dowanloadCourseFinish");
		List<String> sent = new ArrayList<String>();
		// Other screens' broadcasts (the course page's comment count) may come in between.
		shadowOf((Application) app).getBroadcastIntents().forEach(i -> sent.add(i.getAction().replace(ConstValue.PACKAGE_NAME, "")));
		// retainAll keeps only the three download actions in the order they were sent, so the
		// check proves order as well as presence.
		sent.retainAll(downloadActions);
		assertEquals(downloadActions, sent);

		tap(button);
		// A second tap only toasts that the course is already added, and the list still holds one
		// entry.
		assertEquals("已添加到离线下载", ShadowToast.getTextOfLatestToast());
		assertEquals(1, dm().getDownloadInfoList().size());

		// Feed row 2 is course 102, downloaded from the row's own button.
		tap(feedRow(feed, 2).findViewById(R.id.download));
		assertArrayEquals(served("course102_video.png"), plain(ended(dm().getDownloadInfoByCourse("102"))));
	}

	/** Course 101 downloaded from its page, then opened offline. */
	private Activity offlinePage() {
		ListView feed = feedRows();
		tap(coursePage(feed).findViewById(R.id.tv_download));
		return offline(feed, "101");
	}

	/** The course's download ended, then, with the server out of reach, the first course under 已下载 opened from the manager. */
	private Activity offline(ListView feed, String courseId) {
		ended(dm().getDownloadInfoByCourse(courseId));
		// The address is changed only after the download ends, so the offline page cannot reach
		// the server.
		ConstValue.WEB_ADDRESS = "http://127.0.0.1:1/scho/";
		tap(Host.byText(((Activity) feed.getContext()).getWindow().getDecorView(), "离线"));
		// Page 0 of the manager lists finished downloads; its first row opens the offline course.
		tap(row(Host.startNext(), 0, 0));
		return Host.startNext();
	}

	@Test
	public void aDownloadedCourseOpensWithoutTheNetwork() {
		Activity offline = offlinePage();
		assertTrue(offline instanceof NoteNoCommentActivity);
		// The title and subtitle are joined by two tabs, followed by the comment and favourite
		// counts.
		assertEquals(Arrays.asList("返回", "离线课程", "漫画秀", "战略罗盘", "2024-05-07 09:00", "一张图看懂战略\t\t战略不是计划",
				"战略是选择做什么，更是选择不做什么。", "评论(3)", "收藏(1)"), Host.texts(offline.getWindow().getDecorView()));
	}

	@Test
	public void aCourseWithNoFileIsDownloadedAtOnceAndOpensWithoutTheNetwork() {
		ListView feed = feedRows();
		// 商业模式画布 (104, 百宝箱, neither picture nor video) is on the feed's second page.
		Host.waitUntil("page 2", () -> {
			feed.scrollListBy(feed.getHeight());
			Host.pass(50);
			return feed.getAdapter().getCount() > 6;
		});
		// Position 4 is course 104: the header plus three courses on page 1 come before it.
		tap(feedRow(feed, 4).findViewById(R.id.download));
		// With no file to fetch, the download succeeds at once, with no wait, and the finish
		// broadcast is still sent.
		assertEquals(State.SUCCESS, dm().getDownloadInfoByCourse("104").getState());
		assertTrue(shadowOf((Application) app).getBroadcastIntents().stream()
				.anyMatch(i -> i.getAction().equals(ConstValue.PACKAGE_NAME + ".dowanloadCourseFinish")));
		Activity offline = offline(feed, "104");
		assertEquals(Arrays.asList("返回", "离线课程", "百宝箱", "商业模式", "2024-05-04 09:00", "商业模式画布\t\t实用工具",
				"九个格子理清你的商业模式。", "评论(0)", "收藏(0)"), Host.texts(offline.getWindow().getDecorView()));
	}

	@Test
	public void aDownloadedVideoPlaysFromAPlainCopyGoneWhenThePlayerCloses() throws Exception {
		ListView feed = feedRows();
		// Not downloaded, the video (102's) streams from the server.
		tap(feedRow(feed, 2).findViewById(R.id.content_img));
		assertEquals(ConstValue.WEB_ADDRESS + "files/course102_video.png", shadowOf((VideoView) Host.startNext().findViewById(R.id.video)).getVideoURIString());
		tap(feedRow(feed, 2).findViewById(R.id.download));
		tap(offline(feed, "102").findViewById(R.id.content_img));
		ActivityController<ShowVideoActivity> player = Robolectric.buildActivity(ShowVideoActivity.class, nextStarted()).setup();
		File copy = new File(dm().getDownloadInfoByCourse("102").getFileSavePath() + FileSecUtil.DECRYPT_TEMP_FILE_TYPE);
		// Downloaded, the video plays from a decrypted copy beside the saved file, and that copy
		// holds the served bytes.
		assertEquals(Uri.fromFile(copy).toString(), shadowOf((VideoView) player.get().findViewById(R.id.video)).getVideoURIString());
		assertArrayEquals(served("course102_video.png"), Files.readAllBytes(copy.toPath()));
		player.pause().stop().destroy();
		// Closing the player deletes the plain copy.
		assertFalse(copy.exists());
	}

	@Test
	public void aDownloadedPictureShowsWithoutTheNetwork() {
		tap(offlinePage().findViewById(R.id.content_img));
		ImageView img = (ImageView) Host.startNext().findViewById(R.id.img);
		File kept = new File(dm().getDownloadInfoByCourse("101").getFileSavePath());
		Host.waitUntil("the picture", () -> img.getDrawable() != null);
		// Once the picture is shown, its plain copy is deleted while the encrypted file stays.
		Host.waitUntil("the plain copy gone", () -> !new File(kept + FileSecUtil.DECRYPT_TEMP_FILE_TYPE).exists());
		assertTrue(kept.exists());
	}

	@Test
	public void theManagerStopsResumesDeletesAndClearsDownloads() {
		HafoCourseActivity feed = feed();
		ended(add("1", "sample.png"));
		ActivityController<DownlloadMainActivity> leaving;
		Activity manager;
		synchronized (server) {
			add("2", "sample.png");
			tap(Host.byText(feed.getWindow().getDecorView(), "离线"));
			leaving = Robolectric.buildActivity(DownlloadMainActivity.class, nextStarted()).setup();
			manager = leaving.get();
			// The downloaded label gives the count out of the limit of 20; download 2 is running
			// and still shows 0%.
			assertEquals("已下载 (1/20)", text(manager, R.id.tv_downloaded));
			assertEquals("正在下载(1)", text(manager, R.id.tv_downloading));
			assertEquals("0%", ((TextView) row(manager, 1, 0).findViewById(R.id.percent)).getText().toString());
			// Tapping a running row's button stops it; tapping it again after the lock is released
			// resumes it until it ends.
			tap(row(manager, 1, 0).findViewById(R.id.download));
			assertEquals(State.STOPPED, dm().getDownloadInfoByCourse("2").getState());
		}
		tap(row(manager, 1, 0).findViewById(R.id.download));
		ended(dm().getDownloadInfoByCourse("2"));
		Host.pass(100);
		assertEquals("已下载 (2/20)", text(manager, R.id.tv_downloaded));
		assertEquals("正在下载 (0)", text(manager, R.id.tv_downloading));

		View delete = row(manager, 0, 0).findViewById(R.id.delete);
		tap(delete);
		// The first tap only turns the button into 确认删除; the second deletes download 1.
		assertEquals("确认删除", ((TextView) delete).getText().toString());
		tap(delete);
		assertEquals("已下载 (1/20)", text(manager, R.id.tv_downloaded));
		assertNull(dm().getDownloadInfoByCourse("1"));

		ended(add("3", "missing.png"));
		Host.pass(100);
		// A failed download stays on the running page, where a long press asks first and then
		// deletes it.
		assertEquals("正在下载(1)", text(manager, R.id.tv_downloading));
		ListView running = (ListView) ((ViewGroup) manager.findViewById(R.id.pager)).getChildAt(1).findViewById(R.id.course);
		running.getOnItemLongClickListener().onItemLongClick(running, row(manager, 1, 0), 0, 0);
		confirm("删除正在下载的课程？");
		assertEquals("正在下载 (0)", text(manager, R.id.tv_downloading));

		ended(add("4", "missing.png"));
		tap(Host.byText(manager.getWindow().getDecorView(), "清空"));
		confirm("确定清空全部离线课程？");
		assertEquals(0, dm().getDownloadInfoList().size());
		// With nothing left, the downloaded label no longer shows the limit.
		assertEquals("已下载 (0)", text(manager, R.id.tv_downloaded));
		assertEquals("正在下载 (0)", text(manager, R.id.tv_downloading));
		int receivers = shadowOf((Application) app).getRegisteredReceivers().size();
		leaving.pause().stop().destroy();
		// Destroying the manager screen unregisters two receivers.
		assertEquals(receivers - 2, shadowOf((Application) app).getRegisteredReceivers().size());
	}

	@Test
	public void aFullListOffersTheManagerUnlessTheLimitIsMinusOne() {
		NoteActivity page = coursePage(feedRows());
		// With a limit of 1 and one finished download, the page's download button asks to clear
		// instead of adding 101.
		DownloadManager.MAX_DOWNLOAD_COURSE_NUM = 1;
		ended(add("1", "sample.png"));
		tap(page.findViewById(R.id.tv_download));
		confirm("离线课程数已满，是否清空？");
		assertEquals(DownlloadMainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(dm().getDownloadInfoByCourse("101"));
		// A limit of -1 means the list is never full.
		DownloadManager.MAX_DOWNLOAD_COURSE_NUM = -1;
		assertFalse(dm().checkDownloadFull());
	}

	@Test
	public void aResumedDownloadKeepsTheBytesOnDiskAndFetchesTheRest() throws Exception {
		byte[] onDisk = new byte[50];
		new File(ConstValue.SCHO_DOWNLOAD).mkdirs();
		// 50 bytes are put in the .tmp file named by course id and SEC_FILE_TYPE, where download 2
		// writes its partial data.
		Files.write(new File(ConstValue.SCHO_DOWNLOAD + "2" + FileSecUtil.SEC_FILE_TYPE + ".tmp").toPath(), onDisk);
		DownloadInfo info = ended(add("2", "sample.png"));
		assertEquals(State.SUCCESS, info.getState());
		byte[] file = served("sample.png");
		byte[] got = plain(info);
		assertEquals(file.length, got.length);
		// The result keeps the 50 bytes already on disk and takes the rest of the served file from
		// offset 50, so the two lengths match.
		assertArrayEquals(onDisk, Arrays.copyOf(got, 50));
		assertArrayEquals(Arrays.copyOfRange(file, 50, file.length), Arrays.copyOfRange(got, 50, got.length));
	}

	@Test
	public void aFailedFetchKeepsNoFileAndIsTold() {
		DownloadInfo info = ended(add("3", "missing.png"));
		assertEquals(State.FAILURE, info.getState());
		// After a failed fetch neither the file nor its .tmp is kept, yet the finish broadcast is
		// still sent.
		assertFalse(new File(info.getFileSavePath()).exists());
		assertFalse(new File(info.getFileSavePath() + ".tmp").exists());
		assertTrue(shadowOf((Application) app).getBroadcastIntents().stream()
				.anyMatch(i -> i.getAction().equals(ConstValue.PACKAGE_NAME + ".dowanloadCourseFinish")));
	}

	@Test
	public void downloadsAreKeptAcrossARestart() throws Exception {
		ended(add("4", "sample.png"));
		ended(add("5", "missing.png"));
		synchronized (server) {
			DownloadInfo running = add("6", "sample.png");
			// Download 6 is stopped inside the lock, and the manager is cleared before any more
			// serving.
			running.getHandler().stop();
			restart();
		}
		// The new manager reads all three entries back from the database with their states, and
		// the stopped one resumes to a full file.
		assertEquals(3, dm().getDownloadInfoList().size());
		assertEquals(State.SUCCESS, dm().getDownloadInfoByCourse("4").getState());
		assertArrayEquals(served("sample.png"), plain(dm().getDownloadInfoByCourse("4")));
		assertEquals(State.FAILURE, dm().getDownloadInfoByCourse("5").getState());
		DownloadInfo stopped = dm().getDownloadInfoByCourse("6");
		assertEquals(State.STOPPED, stopped.getState());
		dm().resumeDownload(stopped);
		assertArrayEquals(served("sample.png"), plain(ended(stopped)));
	}
}
