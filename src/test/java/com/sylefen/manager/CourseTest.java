/*
 * Robolectric tests that drive the course feed tab, a course's page with its comments, and the
 * picture, video, search and offline screens, plus several row adapters on their own. They run
 * against the stub server in AppTestBase's server field, whose data both seeds the replies and
 * records what the app posts. Each test acts through clicks, scrolls or synthetic touches, then
 * waits with Host.waitUntil for the asynchronous reply to reach a list, a toast or server.data.
 * The list helpers leave out header and footer rows, so counts and column strings refer to course
 * or comment rows only. Some tests point ConstValue.WEB_ADDRESS at a port where requests fail, to
 * reach the app's failure paths.
 */
package com.sylefen.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.HttpHandler;
import com.sylefen.AppTestBase;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.HafoCourseActivity;
import com.sylefen.manager.activity.NoteActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.SearchResultActivity;
import com.sylefen.manager.activity.ShowVideoActivity;
import com.sylefen.manager.activity.SubmitMindInOneScrActivity;
import com.sylefen.manager.activity.TabManager;
import com.sylefen.manager.adapter.ListBlockViewChoseCourseAdapter;
import com.sylefen.manager.adapter.ListBlockViewHomePageAdapter;
import com.sylefen.manager.adapter.ListBlockViewHomePageAdapter2;
import com.sylefen.manager.adapter.ListBlockViewHomePageAdapter3;
import com.sylefen.manager.adapter.ListBlockViewNoCommentAdapter;
import com.sylefen.manager.data.DBNewCourseNumHelper;
import com.sylefen.manager.download.DownloadService;
import com.sylefen.manager.imageview.ShowImgActivity;
import com.sylefen.manager.util.CheckNewMsg;
import com.sylefen.manager.util.SchoSet;
import com.sylefen.stub.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class CourseTest extends AppTestBase {

	/** Signed in, from the app's start to the 哈佛视角 tab with its first page shown. */
	private HafoCourseActivity feed() {
		// Sign-in comes before launch, so the TabManager that launch starts opens in a signed-in
		// state.
		signIn();
		HafoCourseActivity feed = (HafoCourseActivity) Host.openTab((TabManager) launch(), "哈佛视角");
		// The first page holds three course rows, so waiting for that count means the first reply
		// is bound before any test reads the list.
		Host.waitUntil("the feed", () -> rows(feed.findViewById(R.id.listview)) == 3);
		return feed;
	}

	/** The rows of a list, its head and foot rows aside. */
	private static int rows(View view) {
		ListView list = (ListView) view;
		// A list with no adapter yet counts as empty instead of failing; otherwise, for example, 5
		// items with one head and one foot give 3 rows.
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Scrolls the list to its end, as a finger would, until the condition holds. */
	private static void scrollUntil(View list, String what, BooleanSupplier condition) {
		Host.waitUntil(what, () -> {
			((ListView) list).scrollListBy(list.getHeight());
			Host.pass(50);
			return condition.getAsBoolean();
		});
	}

	/** A field of each of a list's rows, e.g. the courses' "maintitle", each followed by "|". */
	@SuppressWarnings("unchecked")
	private static String column(View view, String key) {
		ListView list = (ListView) view;
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < rows(list); i++) {
			// Adapter positions count the header rows, hence the offset; each item is read as a
			// Map of strings, and a missing key appends "null|".
			values.append(((Map<String, String>) list.getAdapter().getItem(list.getHeaderViewsCount() + i)).get(key)).append('|');
		}
		return values.toString();
	}

	/** The row of a list whose field has the value, as the list shows it. */
	private static View row(View view, String key, String value) {
		ListView list = (ListView) view;
		// indexOf returns the first match, so with duplicate values the topmost row is taken; the
		// value must be present in the column.
		int i = Arrays.asList(column(list, key).split("\\|")).indexOf(value);
		// A fresh view is bound with no view to recycle, so clicks on it run the listeners the
		// adapter sets for that row.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** The text of a PullListView's foot row. */
	private static String foot(View list) {
		ListAdapter adapter = ((ListView) list).getAdapter();
		// The foot row is the adapter's last item and is read as a TextView.
		return ((TextView) adapter.getView(adapter.getCount() - 1, null, (ListView) list)).getText().toString();
	}

	/** A finger pulling the list down from its top. */
	private static void pull(View list) {
		// All three events share downTime t: down at y 10, a move to y 250 after 50 ms and the
		// lift there after 100 ms, a 240-pixel downward drag that the list takes as a pull.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 250, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 250, 0));
	}

	private static String text(View view) {
		// Joining Host.texts with "|" lets a whole view's texts be compared as one string.
		return String.join("|", Host.texts(view));
	}

	private int served(String call) {
		// Counts the requests recorded by the stub server whose path ends with the given action
		// name.
		return (int) server.served.stream().filter(s -> s.endsWith(call)).count();
	}

	@Test
	public void feedLoadsPageByPageAndClearsTheNewCourseCounters() throws Exception {
		// With imageUrl removed from every seeded course, no row has a picture to load.
		server.data.getJSONArray("courses").forEach(c -> ((JSONObject) c).remove("imageUrl"));
		// The counter is preset to 4 and one row is put in the newcourse table, so the test can
		// see that opening the feed clears both.
		CheckNewMsg.newCourseCounts = 4;
		DBNewCourseNumHelper newCourses = new DBNewCourseNumHelper(app);
		newCourses.getWritableDatabase().execSQL("INSERT INTO newcourse (courseid) VALUES ('108')");
		View list = feed().findViewById(R.id.listview);
		assertEquals(0, CheckNewMsg.newCourseCounts);
		assertEquals(0, newCourses.getReadableDatabase().rawQuery("SELECT * FROM newcourse", null).getCount());
		assertTrue(column(list, "maintitle").startsWith("一张图看懂战略|战略转型五步法|"));
		// The clone of the first course gets a new courseid, its topic changed and orderdiy 200;
		// after the pull it is expected first, above the two courses that began the list.
		server.data.getJSONArray("courses").add(((JSONObject) server.data.getJSONArray("courses").getJSONObject(0).clone())
				.fluentPut("courseid", "120").fluentPut("topic", "新课上线").fluentPut("orderdiy", 200));
		pull(list);
		Host.waitUntil("the pulled feed", () -> column(list, "maintitle").equals("新课上线|一张图看懂战略|战略转型五步法|"));
		// Page 2 joins the shown list on the main thread only.
		((ListView) list).scrollListBy(list.getHeight());
		// Polls up to 500 × 20 ms for the third GetHaFoMainContent request (first load, pull, page
		// 2); Thread.sleep does not run the main looper, so the adapter must still hold the first
		// page.
		for (int i = 0; i < 500 && served("GetHaFoMainContent.action") < 3; i++) {
			Thread.sleep(20);
		}
		Thread.sleep(300);
		assertEquals(5, ((ListView) list).getAdapter().getCount()); // head, 3 rows, foot
		// Each scroll runs the looper through Host.pass, so page 2 now shows: 6 rows, then 9 after
		// page 3.
		scrollUntil(list, "page 2", () -> rows(list) == 6);
		scrollUntil(list, "page 3", () -> rows(list) == 9);
		// Once the server has no more courses, the end is told in the foot row's text instead of
		// by new rows.
		scrollUntil(list, "the end", () -> foot(list).equals("没有更多了"));
		// Five requests in all: first load, pull, page 2, page 3 and the one that found nothing
		// more.
		assertEquals(5, served("GetHaFoMainContent.action"));
	}

	@Test
	public void anAbilityTileListsItsCoursesAndBackReturnsToTheFeed() {
		server.data.getJSONArray("courses").forEach(c -> ((JSONObject) c).remove("imageUrl"));
		HafoCourseActivity feed = feed();
		View list = feed.findViewById(R.id.listview);
		// The title button opens a popup window; its opportunity item narrows the list to one
		// ability's courses.
		feed.findViewById(R.id.title_button).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.opportunity).performClick();
		// couts_text gives the ability's course total, 4, while its first page shows 3 of them.
		Host.waitUntil("the ability's courses", () -> rows(list) == 3 && text(feed.findViewById(R.id.couts_text)).equals("4"));
		assertEquals("战略罗盘", ((TextView) feed.findViewById(R.id.title_text)).getText());
		assertEquals("一张图看懂战略|战略转型五步法|战略复盘清单|", column(list, "maintitle"));
		// Page 2 brings the fourth course; one more scroll finds none, and that end is told by a
		// toast instead of the foot row.
		scrollUntil(list, "page 2", () -> rows(list) == 4);
		assertTrue(column(list, "maintitle").endsWith("|年度战略会|"));
		scrollUntil(list, "the end", () -> "已没有更多内容！".equals(ShadowToast.getTextOfLatestToast()));

		// Back restores the whole feed's first page, and its own paging still works: 6 rows after
		// page 2.
		feed.findViewById(R.id.backToMain).performClick();
		assertEquals(3, rows(list));
		assertTrue(column(list, "maintitle").endsWith("|读《领导力》|"));
		scrollUntil(list, "page 2", () -> rows(list) == 6);
	}

	@Test
	public void aPullAfterAFailedFirstLoadLoadsTheFeed() {
		signIn();
		TabManager tabs = (TabManager) launch();
		// The address is changed after launch but before the tab opens, so the tab's first load
		// fails and shows the failure toast.
		ConstValue.WEB_ADDRESS = "http://127.0.0.1:1/scho/";
		View list = Host.openTab(tabs, "哈佛视角").findViewById(R.id.listview);
		Host.waitUntil("the failed load", () -> ShadowToast.showedToast("更新失败!"));
		// Resetting the toasts makes the next wait see a new toast from the failed pull, not the
		// old one.
		ShadowToast.reset();
		pull(list);
		Host.waitUntil("the failed pull", () -> ShadowToast.showedToast("更新失败!"));
		// The stub server's address is rebuilt from its port and web path, so the third pull
		// reaches it and loads.
		ConstValue.WEB_ADDRESS = "http://127.0.0.1:" + server.port + server.webPath;
		pull(list);
		Host.waitUntil("the feed", () -> column(list, "maintitle").equals("一张图看懂战略|战略转型五步法|读《领导力》|"));
	}

	/**
	 * Set by coursePage so that a test can bind the feed's first row again after acting on the
	 * course page.
	 */
	private ListView feedList;

	/** The feed's first course (101, 漫画秀), opened from its row. */
	private NoteActivity coursePage() {
		feedList = (ListView) feed().findViewById(R.id.listview);
		// Position 1 is the first course, since position 0 is the header row.
		feedList.getAdapter().getView(1, null, feedList).performClick();
		NoteActivity page = (NoteActivity) Host.startNext();
		Host.waitUntil("the comments", () -> rows(page.findViewById(R.id.plv_comment)) > 0);
		return page;
	}

	@Test
	public void commentsPageByTenAndTheUserCommentsRepliesAndUpVotes() {
		NoteActivity page = coursePage();
		View comments = page.findViewById(R.id.plv_comment);
		// Three seeded comments, all on one page, so the foot row already says there are no more.
		assertEquals(3, rows(comments));
		assertEquals("没有更多了", foot(comments));
		// Nine older comments are put at the front and a newer one at the end: 3 + 9 + 1 = 13,
		// shown as a page of ten and then a page of three.
		for (int i = 0; i < 9; i++) {
			server.data.getJSONArray("notes").add(0, new JSONObject().fluentPut("id", "" + (20 + i)).fluentPut("fatherid", "101")
					.fluentPut("userid", "3").fluentPut("content", "旧评论").fluentPut("datetime", "2024-05-07 09:30").fluentPut("touserid", "0").fluentPut("hit", "0"));
		}
		server.data.getJSONArray("notes").add(new JSONObject().fluentPut("id", "30").fluentPut("fatherid", "101")
				.fluentPut("userid", "3").fluentPut("content", "新评论").fluentPut("datetime", "2024-05-08 09:30").fluentPut("touserid", "0").fluentPut("hit", "0"));
		pull(comments);
		// Though appended last on the server, the newer comment is expected first after the pull.
		Host.waitUntil("the pulled comments", () -> column(comments, "content").startsWith("新评论|"));
		scrollUntil(comments, "page 2", () -> rows(comments) == 13);
		assertEquals("没有更多了", foot(comments));
		// tv_comment opens the input; submitting it empty is refused with a toast before any
		// request.
		page.findViewById(R.id.tv_comment).performClick();
		page.findViewById(R.id.btn_submit).performClick();
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		EditText input = (EditText) page.findViewById(R.id.hset_comment);
		input.setText("好课");
		// The cursor goes to the end of the text, so the first face chosen from the dialog is
		// inserted after it, which gives "好课[微笑]".
		input.setSelection(2);
		page.findViewById(R.id.btn_choose_face).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.faces)).getChildAt(0).performClick();
		page.findViewById(R.id.btn_submit).performClick();
		Host.waitUntil("the new comment", () -> column(comments, "content").startsWith("好课[微笑]|"));
		// The new comment is listed first under the signed-in user's name.
		assertTrue(column(comments, "name").startsWith("李明|"));
		// The page's count goes from 3 to 4 and is shown with a space on each side; the feed row
		// rebound next shows 4 as well.
		assertEquals(" 4 ", ((TextView) page.findViewById(R.id.note)).getText().toString());
		assertEquals("4", text(feedList.getAdapter().getView(1, null, feedList).findViewById(R.id.note)));

		// The reply button fills the input with "回复@" and the commenter's name; the posted content
		// keeps only the text after that prefix, while comment_on_name holds the name and the row
		// shows them joined again.
		row(comments, "content", "取舍最难").findViewById(R.id.note_comment_response).performClick();
		assertEquals("回复@张伟:", input.getText().toString());
		input.append("说得对");
		page.findViewById(R.id.btn_submit).performClick();
		Host.waitUntil("the reply", () -> column(comments, "content").startsWith("说得对|"));
		assertTrue(column(comments, "comment_on_name").startsWith("张伟|"));
		assertTrue(text(row(comments, "content", "说得对")).contains("回复@张伟:说得对"));

		// The comment starts with 2 up-votes: the click shows 3 at once, and the server then
		// records hit 3 for comment 1; a second click is refused with a toast.
		View upVote = row(comments, "content", "画得很清楚[赞]").findViewById(R.id.note_comment_up_view);
		upVote.performClick();
		assertEquals("3", ((TextView) upVote.findViewById(R.id.note_comment_up)).getText().toString());
		Host.waitUntil("the up-vote", () -> server.data.getJSONArray("notes").toJavaList(JSONObject.class).stream()
				.anyMatch(n -> n.getString("id").equals("1") && n.getIntValue("hit") == 3));
		upVote.performClick();
		assertEquals("已顶！", ShadowToast.getTextOfLatestToast());

		// The commenter's picture starts a screen for that user, passing userID 3.
		row(comments, "content", "取舍最难").findViewById(R.id.pic).performClick();
		assertEquals("3", nextStarted().getStringExtra("userID"));
		feedList.getAdapter().getView(1, null, feedList).performClick();
		// Opening the course again from the feed shows 5 comments: the 4 before plus the reply.
		assertEquals(" 5 ", ((TextView) Host.startNext().findViewById(R.id.note)).getText().toString());
	}

	@Test
	public void aCommentThatCannotBePostedStaysInTheInput() {
		NoteActivity page = coursePage();
		page.findViewById(R.id.tv_comment).performClick();
		EditText input = (EditText) page.findViewById(R.id.hset_comment);
		input.setText("好课");
		// The address is changed once the page has loaded, so only the post fails.
		ConstValue.WEB_ADDRESS = "http://127.0.0.1:1/scho/";
		page.findViewById(R.id.btn_submit).performClick();
		Host.waitUntil("the failure", () -> "发表失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the typed text stays in the input and the count stays at 3.
		assertEquals("好课", input.getText().toString());
		assertEquals(" 3 ", ((TextView) page.findViewById(R.id.note)).getText().toString());
	}

	@Test
	public void coursePageFavouriteShareFontSizeAndPicture() {
		NoteActivity page = coursePage();
		TextView fav = (TextView) page.findViewById(R.id.tv_fav);
		// Waiting for the favourite query to be served means the first click starts from a known
		// state.
		Host.waitUntil("the favourite state", () -> served("QueryFavoriteForUserid.action") == 1);
		fav.performClick();
		Host.waitUntil("favourited", () -> fav.getText().toString().equals("已收藏"));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The server held one favourite; adding the course makes 2 and removing it gives 1 again.
		assertEquals(2, server.data.getJSONArray("favorites").size());
		fav.performClick();
		Host.waitUntil("unfavourited", () -> fav.getText().toString().equals("收藏"));
		assertEquals(1, server.data.getJSONArray("favorites").size());

		page.findViewById(R.id.tv_share).performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("一张图看懂战略", shadowOf(share).getTitle());
		// The share message ends with a link built from ConstValue.WEB_ADDRESS, "share/" and the
		// course id.
		assertTrue(shadowOf(share).getMessage().toString().endsWith("课程详细请点击：" + ConstValue.WEB_ADDRESS + "share/101"));
		share.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// After the positive button and Host.idle, the first notification posted has the ticker
		// "分享失败".
		assertEquals("分享失败", shadowOf(notices).getAllNotifications().get(0).tickerText);

		page.findViewById(R.id.tv_font_size_setting).performClick();
		page.findViewById(R.id.tv_font_size_large).performClick();
		TextView content = (TextView) page.findViewById(R.id.content);
		// Choosing large stores 19 under Content_font_size and sets the content to 19 sp, that is
		// 19 × scaledDensity pixels.
		assertEquals(19, SchoSet.get(app, "Content_font_size", 0));
		assertEquals(19f * app.getResources().getDisplayMetrics().scaledDensity, content.getTextSize(), 0.1f);
		page.findViewById(R.id.showdetail_icon).performClick();
		// The first tap shows every line; the second goes back to at most 5.
		assertEquals(content.getLineCount(), content.getMaxLines());
		page.findViewById(R.id.showdetail_icon).performClick();
		assertEquals(5, content.getMaxLines());

		page.findViewById(R.id.content_img).performClick();
		ShowImgActivity picture = (ShowImgActivity) Host.startNext();
		// The picture screen gets the course's large picture path relative to the server, not a
		// full address.
		assertEquals("files/course101_big.png", picture.getIntent().getStringExtra("larg_img_url"));
	}

	@Test
	public void studyCountsAfter15SecondsAndLeavingEarlierAsksFirst() {
		NoteActivity page = coursePage();
		// Host.pass(15000) lets 15 s pass on the page, after which one study record for user 1,
		// table 46 and course 101 reaches the server.
		Host.pass(15000);
		Host.waitUntil("the history", () -> server.data.getJSONArray("history").size() == 1);
		JSONObject studied = server.data.getJSONArray("history").getJSONObject(0);
		assertEquals("1|46|101", studied.getString("userid") + "|" + studied.getString("tableid") + "|" + studied.getString("fatherid"));
		Dialog progress = ShadowDialog.getLatestDialog();
		page.onBackPressed();
		assertTrue(page.isFinishing());
		// After 15 s, back finishes the page at once: the latest dialog is still the earlier
		// progress dialog, so no new dialog was opened.
		assertEquals(progress, ShadowDialog.getLatestDialog());

		page = Host.start(NoteActivity.class, page.getIntent());
		// Before 15 s have passed, back asks first and the page stays open.
		page.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(text(ask.findViewById(R.id.dialog_message)).startsWith("在15秒内退出不能算是已学的课程喔！"));
		assertFalse(page.isFinishing());
		// The check box is ticked before OK, and the next page opened finishes on back with no new
		// dialog, so the choice is kept.
		ask.findViewById(R.id.dialog_check).performClick();
		ask.findViewById(R.id.dialog_ok).performClick();
		assertTrue(page.isFinishing());

		page = Host.start(NoteActivity.class, page.getIntent());
		page.onBackPressed();
		assertTrue(page.isFinishing());
		assertEquals(ask, ShadowDialog.getLatestDialog());
	}

	@Test
	public void pictureViewerShowsTheLargePictureAndFavouritesAComic() {
		NoteActivity page = coursePage();
		page.findViewById(R.id.content_img).performClick();
		ShowImgActivity picture = (ShowImgActivity) Host.startNext();
		// The large picture loads into the ImageView asynchronously, so the test waits for a
		// drawable.
		Host.waitUntil("the picture", () -> ((ImageView) picture.findViewById(R.id.img)).getDrawable() != null);
		picture.findViewById(R.id.favorite).performClick();
		Host.waitUntil("the favourite", () -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		picture.findViewById(R.id.favorite).performClick();
		Host.waitUntil("the second favourite", () -> "已收藏过！".equals(ShadowToast.getTextOfLatestToast()));
		// The second tap found the course already favourited, so the server holds 2 favourites:
		// the seeded one and this one.
		assertEquals(2, server.data.getJSONArray("favorites").size());
		picture.findViewById(R.id.comment).performClick();
		Intent comment = nextStarted();
		// The comment screen is started with module 46 and course 101 taken from the intent of the
		// screen that opened it.
		assertEquals("46|101", comment.getStringExtra("module_id") + "|" + comment.getStringExtra("module_content_ID"));
		Host.pass(15000);
		// The picture viewer also records study after 15 s, which makes a second history record.
		Host.waitUntil("the history", () -> server.data.getJSONArray("history").size() == 2);

		Intent other = new Intent(app, ShowImgActivity.class).putExtra("module_id", "41").putExtra("moduleTag", "百宝箱")
				.putExtra("module_content_ID", "104").putExtra("larg_img_url", "files/sample.png");
		// With moduleTag 百宝箱 the favourite button is shown; with 公开课 it is gone.
		assertEquals(View.VISIBLE, Host.start(ShowImgActivity.class, other).findViewById(R.id.favorite).getVisibility());
		other.putExtra("moduleTag", "公开课");
		assertEquals(View.GONE, Host.start(ShowImgActivity.class, other).findViewById(R.id.favorite).getVisibility());
	}

	@Test
	public void aVideoCourseOpensThePlayer() {
		View list = feed().findViewById(R.id.listview);
		row(list, "maintitle", "战略转型五步法").findViewById(R.id.content_img).performClick();
		VideoView video = (VideoView) Host.startNext().findViewById(R.id.video);
		// A relative video path is played from ConstValue.WEB_ADDRESS, while a videourl that is
		// already a full address is played as given.
		assertEquals(ConstValue.WEB_ADDRESS + "files/course102_video.png", shadowOf(video).getVideoURIString());
		Intent secure = new Intent(app, ShowVideoActivity.class).putExtra("videourl", "https://media.example.com/102.mp4");
		video = (VideoView) Host.start(ShowVideoActivity.class, secure).findViewById(R.id.video);
		assertEquals("https://media.example.com/102.mp4", shadowOf(video).getVideoURIString());
	}

	@Test
	public void aRepliedNameOpensThatUsersProfile() {
		View comments = coursePage().findViewById(R.id.plv_comment);
		TextView mind = (TextView) row(comments, "content", "同意").findViewById(R.id.mind);
		Spanned reply = (Spanned) mind.getText();
		// The replied name in the comment's text carries a ClickableSpan; calling its onClick
		// opens that user's profile.
		reply.getSpans(0, reply.length(), ClickableSpan.class)[0].onClick(mind);
		Activity profile = Host.startNext();
		// The profile screen loads the user's name and company from the server after it starts.
		Host.waitUntil("the profile", () -> text(profile.findViewById(R.id.name)).equals("张伟"));
		assertEquals("另一家公司", text(profile.findViewById(R.id.company)));
	}

	@Test
	public void searchFindsCoursesByKeywordOrTag() {
		HafoCourseActivity feed = feed();
		// Searching with an empty field is refused with a toast and starts no screen.
		feed.findViewById(R.id.search_btn).performClick();
		assertEquals("请输入要搜索的关键字", ShadowToast.getTextOfLatestToast());
		((TextView) feed.findViewById(R.id.search)).setText("战略");
		feed.findViewById(R.id.search_btn).performClick();
		Activity found = Host.startNext();
		View list = found.findViewById(R.id.listview);
		Host.waitUntil("the courses found", () -> rows(list) > 0);
		// The keyword matches four courses, all shown in one list.
		assertEquals("一张图看懂战略|战略转型五步法|战略复盘清单|年度战略会|", column(list, "maintitle"));

		feed.findViewById(R.id.title_search).performClick();
		Activity search = Host.startNext();
		ViewGroup tags = (ViewGroup) search.findViewById(R.id.tags);
		// The tag screen lists five tags; the second one, 沟通, lists a single course.
		assertEquals("领导力|沟通|团队管理|销售技巧|时间管理", text(tags));
		tags.getChildAt(1).performClick();
		View byTag = Host.startNext().findViewById(R.id.listview);
		Host.waitUntil("the courses tagged", () -> rows(byTag) > 0);
		assertEquals("读《领导力》|", column(byTag, "maintitle"));
	}

	/** 一张图看懂战略 downloaded from its feed row and opened from 已下载: the offline page's course block. */
	private View offlineCourseBlock() {
		// Downloads need external storage to be mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HafoCourseActivity feed = feed();
		View list = feed.findViewById(R.id.listview);
		row(list, "maintitle", "一张图看懂战略").findViewById(R.id.download).performClick();
		// Only the first download entry is checked, as it is the only one started.
		Host.waitUntil("the download", () -> DownloadService.getDownloadManager(app).getDownloadInfoList().get(0).getState() == HttpHandler.State.SUCCESS);
		// down is the click handler of the feed's offline button, called here with no view.
		feed.down(null);
		ListView downloaded = (ListView) Host.startNext().findViewById(R.id.course);
		Host.waitUntil("the offline course", () -> downloaded.getAdapter() != null && downloaded.getAdapter().getCount() == 1);
		downloaded.getAdapter().getView(0, null, downloaded).performClick();
		// The offline course page shows the course as a block in notelistview, returned for the
		// tests to click.
		return Host.startNext().findViewById(R.id.notelistview);
	}

	@Test
	public void anOfflineCoursesRowFavouritesCommentsAndExpands() {
		View block = offlineCourseBlock();
		// The offline block shows 3 comments and 1 favourite, as the server reports them.
		assertTrue(text(block).endsWith("|评论(3)|收藏(1)"));
		block.findViewById(R.id.favorite).performClick();
		Host.waitUntil("the favourite", () -> text(block).endsWith("|收藏(2)"));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// A successful favourite raises the count to 2, shows a "+1" popup and broadcasts
		// REFRESH_FAVORITE with needfresh set to "yes".
		assertEquals("+1", text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()));
		assertEquals("yes", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> i.getAction().equals("REFRESH_FAVORITE")).findFirst().get().getStringExtra("needfresh"));
		block.findViewById(R.id.favorite).performClick();
		// A second favourite is refused with its own toast and adds nothing on the server.
		Host.waitUntil("the second favourite", () -> "已收藏过".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, server.data.getJSONArray("favorites").size());

		block.findViewById(R.id.note).performClick();
		Intent comment = nextStarted();
		assertEquals("46|101", comment.getStringExtra("module_id") + "|" + comment.getStringExtra("module_content_ID"));
		block.findViewById(R.id.content_img).performClick();
		assertEquals("files/course101_big.png", nextStarted().getStringExtra("larg_img_url"));
		TextView content = (TextView) block.findViewById(R.id.content);
		block.findViewById(R.id.showdetail_icon).performClick();
		assertEquals(content.getLineCount(), content.getMaxLines());
		((View) content.getParent()).performClick();
		// Clicking the content's parent starts no screen.
		assertEquals(null, nextStarted());
	}

	@Test
	public void anOfflineRowsFavouriteThatFailsSaysSoAndGivesTheButtonBack() {
		View block = offlineCourseBlock();
		// First the server fails on the request, then it is out of reach.
		server.data.remove("favorites");
		block.findViewById(R.id.favorite).performClick();
		Host.waitUntil("the server's failure", () -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		ConstValue.WEB_ADDRESS = "http://127.0.0.1:1/scho/";
		block.findViewById(R.id.favorite).performClick();
		Host.waitUntil("the failure", () -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()));
		// After each failure the favourite text is shown again, the progress is hidden and the
		// count stays at 1.
		assertEquals(View.VISIBLE, block.findViewById(R.id.favorite_text).getVisibility());
		assertEquals(View.INVISIBLE, block.findViewById(R.id.refresh_progress).getVisibility());
		assertTrue(text(block).endsWith("|收藏(1)"));
	}

	@Test
	public void aCourseRowShowsAPictureBoxOnlyForAPicture() {
		List<Map<String, String>> courses = new ArrayList<Map<String, String>>();
		courses.add(new HashMap<String, String>());
		courses.add(new HashMap<String, String>());
		// Row 0's view is passed back in as the recycled view for row 1, so the picture box hidden
		// for row 0 has to be shown again.
		courses.get(0).put("extraImgUrl", new String("")); // as a reply gives it, not the literal
		courses.get(1).put("extraImgUrl", "files/course101.png");
		ListBlockViewNoCommentAdapter adapter = new ListBlockViewNoCommentAdapter(app, courses);
		View row = adapter.getView(0, null, null);
		assertEquals(View.GONE, row.findViewById(R.id.content_img).getVisibility());
		assertEquals(View.VISIBLE, adapter.getView(1, row, null).findViewById(R.id.content_img).getVisibility());
	}

	@Test
	public void aRecycledRowShowsNoBookCommentOfTheRowBefore() {
		List<Map<String, String>> courses = new ArrayList<Map<String, String>>();
		// Only the first course has showdetial "yes" and remarks, so only its row shows the book
		// comment box.
		courses.add(new HashMap<String, String>(Map.of("moduleTag", "悦读慧", "showdetial", "yes", "remarks", "值得一读", "content", "", "extraImgUrl", "")));
		courses.add(new HashMap<String, String>(Map.of("moduleTag", "漫画秀", "content", "", "extraImgUrl", "")));
		// Each of the four adapters is checked the same way: row 0's view is recycled for row 1,
		// which must hide the box again.
		for (ListAdapter adapter : Arrays.asList(new ListBlockViewHomePageAdapter(app, courses), new ListBlockViewHomePageAdapter2(app, courses),
				new ListBlockViewHomePageAdapter3(app, courses), new ListBlockViewChoseCourseAdapter(app, courses))) {
			View row = adapter.getView(0, null, null);
			assertEquals(View.VISIBLE, row.findViewById(R.id.book_comment_view).getVisibility());
			assertEquals(View.GONE, adapter.getView(1, row, null).findViewById(R.id.book_comment_view).getVisibility());
		}
	}

	@Test
	public void aCourseWithoutItsModuleTagIsListedAndOpensItsPicture() {
		// Without tablename the first course is still listed, and its picture still opens its
		// large version.
		server.data.getJSONArray("courses").getJSONObject(0).remove("tablename");
		View list = feed().findViewById(R.id.listview);
		row(list, "maintitle", "一张图看懂战略").findViewById(R.id.content_img).performClick();
		assertEquals("files/course101_big.png", nextStarted().getStringExtra("larg_img_url"));
	}

	@Test
	public void aReplacedOrClosedCourseListLetsGoOfItsReceiver() {
		HafoCourseActivity feed = feed();
		ListView list = (ListView) feed.findViewById(R.id.listview);
		// The feed wraps its adapter in a HeaderViewListAdapter; the wrapped one is kept so the
		// test can tell when a pull replaces it.
		ListAdapter first = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		pull(list);
		Host.waitUntil("the pulled feed", () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != first);
		// After the pull, one receiver of ListBlockViewHomePageAdapter3 is counted, so the
		// replaced adapter's receiver is no longer registered.
		assertEquals(1, receivers(ListBlockViewHomePageAdapter3.class));

		((TextView) feed.findViewById(R.id.search)).setText("战略");
		feed.findViewById(R.id.search_btn).performClick();
		// The results screen is built with an ActivityController so that the test can destroy it.
		ActivityController<SearchResultActivity> found = Robolectric.buildActivity(SearchResultActivity.class, nextStarted()).setup();
		Host.waitUntil("the courses found", () -> rows(found.get().findViewById(R.id.listview)) > 0);
		assertEquals(1, receivers(ListBlockViewHomePageAdapter.class));
		found.destroy();
		// Destroying the results screen leaves no receiver of ListBlockViewHomePageAdapter
		// registered.
		assertEquals(0, receivers(ListBlockViewHomePageAdapter.class));
	}

	@Test
	public void aCommentWrittenOnItsOwnScreenIsPostedThenItGoesBack() {
		coursePage().findViewById(R.id.content_img).performClick();
		Host.startNext().findViewById(R.id.comment).performClick();
		SubmitMindInOneScrActivity write = (SubmitMindInOneScrActivity) Host.startNext();
		// submit is the send button's click handler, called directly with no view.
		write.submit(null);
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) write.findViewById(R.id.mind)).setText("一图胜千言");
		// Removing the course from the server makes it refuse the comment, and the screen stays
		// open.
		JSONObject course = (JSONObject) server.data.getJSONArray("courses").remove(0);
		write.submit(null);
		Host.waitUntil("the refusal", () -> "发表失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(write.isFinishing());
		server.data.getJSONArray("courses").add(course);
		write.submit(null);
		// With the course put back, the post succeeds and the screen finishes.
		Host.waitUntil("the comment", () -> write.isFinishing());
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		// Index 3 is the new comment, after the three seeded notes.
		JSONObject note = server.data.getJSONArray("notes").getJSONObject(3);
		assertEquals("1|101|一图胜千言", note.getString("userid") + "|" + note.getString("fatherid") + "|" + note.getString("content"));
	}
}
