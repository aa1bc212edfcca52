/*
 * Drives the 我 tab and the screens it opens: profile display and refresh, the message dot, sharing
 * and sign-out, the points rules and about pages, and the edit forms. It also covers the footprint
 * lists with paging and favourite removal, the diary note and receiver release. userCentre signs
 * in, opens the tab and waits for the name to load. open clicks a view and returns the activity
 * that click started. text reads a TextView by id. Effects on the server side are checked in
 * server.data, the JSON the test server reads and writes.
 */
package com.sylefen.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylefen.AppTestBase;
import com.sylefen.cfg.IntegralIntroTabConfig;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.ChangePWActivity;
import com.sylefen.manager.activity.DiaryActivity;
import com.sylefen.manager.activity.DownlloadMainActivity;
import com.sylefen.manager.activity.FeedBackActivity;
import com.sylefen.manager.activity.FootPrintListActivity;
import com.sylefen.manager.activity.GuideActivity;
import com.sylefen.manager.activity.IntegralIntroduceActivity;
import com.sylefen.manager.activity.IntroduceActivity;
import com.sylefen.manager.activity.PersonalInfoActivity;
import com.sylefen.manager.activity.PrivateLetterActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.TabManager;
import com.sylefen.manager.activity.UserCenterActivity;
import com.sylefen.manager.activity.VoucherCenterActivity;
import com.sylefen.manager.adapter.ListBlockViewChoseCourseAdapter;
import com.sylefen.manager.adapter.ListBlockViewHomePageAdapter2;
import com.sylefen.manager.util.CheckNewMsg;
import com.sylefen.manager.util.MD5;
import com.sylefen.module.task.util.CommonUtils;
import com.sylefen.stub.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCenterTest extends AppTestBase {

	/** The 我 tab of the signed-in app, its profile loaded. */
	private UserCenterActivity userCentre() {
		signIn();
		final UserCenterActivity centre = (UserCenterActivity) Host.openTab((TabManager) launch(), "我");
		// The profile loads asynchronously, so waiting for a non-empty name keeps later reads from
		// seeing blank fields.
		Host.waitUntil("the profile", () -> text(centre, R.id.tv_user_name).length() > 0);
		return centre;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * open returns what Host.startNext gives after the click, so it fits only views whose click
	 * starts a screen.
	 */
	private static Activity open(Activity from, int id) {
		from.findViewById(id).performClick();
		return Host.startNext();
	}

	@Test
	public void userCentreShowsTheProfileAndSignsOut() {
		UserCenterActivity centre = userCentre();
		assertEquals("李明", text(centre, R.id.tv_user_name));
		assertEquals("lv3", text(centre, R.id.tv_level));
		assertEquals("签名：天天学习", text(centre, R.id.tv_user_sign));
		assertEquals("（总积分180.0）", text(centre, R.id.tv_total_score));
		// Level points 80.0 plus the 120.0 still needed give the bar's max of 200 with progress
		// 80; the total of 180.0 is shown on its own.
		assertEquals("当前等级积分 80.0，距下一级还需 120.0", text(centre, R.id.tv_score));
		ProgressBar bar = (ProgressBar) centre.findViewById(R.id.pb_score);
		assertEquals(200, bar.getMax());
		assertEquals(80, bar.getProgress());
		View header = ((ViewGroup) ((ViewGroup) centre.findViewById(R.id.ptzsv_main)).getChildAt(0)).getChildAt(0);
		// The header's height is 231 dp turned into pixels with CommonUtils.dp2px.
		assertEquals(CommonUtils.dp2px(centre, 231), header.getLayoutParams().height);
		assertEquals(View.GONE, centre.findViewById(R.id.rl_alarm).getVisibility());

		View dot = centre.findViewById(R.id.iv_message_new);
		assertEquals(View.GONE, dot.getVisibility());
		// Setting newPrivateLetter to 2 and sending privateLetterActions shows the dot once
		// Host.idle runs the receiver, and opening the messages hides it again.
		CheckNewMsg.newPrivateLetter = 2;
		app.sendBroadcast(new Intent(ConstValue.PACKAGE_NAME + ".privateLetterActions"));
		Host.idle();
		assertEquals(View.VISIBLE, dot.getVisibility());
		assertTrue(open(centre, R.id.rl_message) instanceof PrivateLetterActivity);
		Host.idle();
		assertEquals(View.GONE, dot.getVisibility());

		// Renaming user 0 in the server data and sending updatePersonalInfo makes the centre fetch
		// the profile again and show the new name.
		server.data.getJSONArray("users").getJSONObject(0).put("name", "李小明");
		app.sendBroadcast(new Intent(ConstValue.PACKAGE_NAME + ".updatePersonalInfo"));
		Host.waitUntil("the new name", () -> text(centre, R.id.tv_user_name).equals("李小明"));

		centre.findViewById(R.id.rl_share).performClick();
		Intent share = nextStarted();
		assertEquals("vnd.android-dir/mms-sms", share.getType());
		assertEquals(app.getString(R.string.app_share), share.getStringExtra("sms_body"));

		// Cancel in the exit dialog keeps the centre; OK finishes it, resets the user id to "0"
		// and starts GuideActivity with FLAG_ACTIVITY_CLEAR_TOP.
		centre.findViewById(R.id.btn_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
		assertFalse(centre.isFinishing());
		centre.findViewById(R.id.btn_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertTrue(centre.isFinishing());
		assertEquals("0", UserInfo.getUserId());
		Intent guide = nextStarted();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue((guide.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void pointsRulesAndAboutTheSystem() {
		UserCenterActivity centre = userCentre();
		IntegralIntroduceActivity rules = (IntegralIntroduceActivity) open(centre, R.id.rl_point);
		TabHost tabHost = (TabHost) rules.findViewById(R.id.tabhost);
		// Every tab in the raw integral_intro_tabs JSON is checked: its spec is found by title,
		// its indicator label shows the title, and its content has the same texts as its layout
		// inflated alone.
		for (IntegralIntroTabConfig tab : JSONArray.parseArray(CommonUtils.getFromRaw(app, R.raw.integral_intro_tabs), IntegralIntroTabConfig.class)) {
			TabHost.TabSpec spec = shadowOf(tabHost).getSpecByTag(tab.getTitle());
			assertEquals(tab.getTitle(), ((TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tab_label)).getText().toString());
			// getIdentifier resolves the configured layout name to a resource id, or 0 if no such
			// layout exists.
			int layout = app.getResources().getIdentifier(tab.getLayoutId(), "layout", app.getPackageName());
			assertEquals(Host.texts(LayoutInflater.from(app).inflate(layout, null)), Host.texts(shadowOf(spec).getContentView()));
		}

		IntroduceActivity about = (IntroduceActivity) open(centre, R.id.rl_about_system);
		TextView content = (TextView) about.findViewById(R.id.sys_intro_manager_content2);
		assertEquals(View.GONE, content.getVisibility());
		// Clicking item 2 unfolds content 2 with the sys_intro_content2 text, and a second click
		// folds it back to GONE.
		about.findViewById(R.id.sys_intro_item2).performClick();
		assertEquals(View.VISIBLE, content.getVisibility());
		assertEquals(app.getString(R.string.sys_intro_content2), content.getText().toString());
		about.findViewById(R.id.sys_intro_item2).performClick();
		assertEquals(View.GONE, content.getVisibility());
	}

	@Test
	public void entriesOpenTheirScreens() {
		UserCenterActivity centre = userCentre();
		final Activity contacts = open(centre, R.id.ll_contacts);
		// Contacts and notices come from the server, so each is waited for by a text it should
		// contain; the about-us page shows the version "1.0".
		Host.waitUntil("the contacts", () -> Host.texts(contacts.getWindow().getDecorView()).contains("王芳"));
		final Activity notices = open(centre, R.id.rl_notice);
		Host.waitUntil("the notices", () -> Host.texts(notices.getWindow().getDecorView()).contains("新学期课程上线"));
		assertTrue(Host.texts(open(centre, R.id.rl_about_us).getWindow().getDecorView()).contains("学习 1.0"));
		assertTrue(open(centre, R.id.rl_download) instanceof DownlloadMainActivity);
		assertTrue(open(centre, R.id.rl_charge) instanceof VoucherCenterActivity);
	}

	@Test
	public void profilePasswordAndFeedbackForms() {
		final UserCenterActivity centre = userCentre();
		final PersonalInfoActivity info = (PersonalInfoActivity) open(centre, R.id.civ_user_header);
		// Waiting for the job field makes sure the form is filled from the server before the
		// signature is edited and saved.
		Host.waitUntil("the profile form", () -> text(info, R.id.et_job).equals("销售经理"));
		((EditText) info.findViewById(R.id.et_sign)).setText("学无止境");
		info.findViewById(R.id.btn_save).performClick();
		// Saving updates the centre's signature line and finishes the form.
		Host.waitUntil("the user centre's new signature", () -> text(centre, R.id.tv_user_sign).equals("签名：学无止境"));
		assertTrue(info.isFinishing());

		final ChangePWActivity password = (ChangePWActivity) open(centre, R.id.rl_change_password);
		((EditText) password.findViewById(R.id.et_new_pw)).setText("abc");
		((EditText) password.findViewById(R.id.et_again_pw)).setText("abd");
		// Differing entries are refused with a toast; matching ones are sent, and the server then
		// stores MD5.getMD5password of the user name and the new password.
		password.findViewById(R.id.btn_submit).performClick();
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		((EditText) password.findViewById(R.id.et_again_pw)).setText("abc");
		password.findViewById(R.id.btn_submit).performClick();
		Host.waitUntil("the new password", () -> password.isFinishing());
		assertEquals(MD5.getMD5password("13800000001", "abc"), server.data.getJSONArray("users").getJSONObject(0).getString("password"));

		final FeedBackActivity feedback = (FeedBackActivity) open(centre, R.id.rl_feedback);
		// An empty feedback is refused with a toast; a filled one is sent and stored as the
		// server's first feedback.
		feedback.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.et_content)).setText("希望多些案例课");
		feedback.findViewById(R.id.btn_submit).performClick();
		Host.waitUntil("the feedback sent", () -> feedback.isFinishing());
		assertEquals("希望多些案例课", server.data.getJSONArray("feedbacks").getJSONObject(0).getString("content"));
	}

	@Test
	public void footprintsPageByTheLastRowsCursor() throws Exception {
		JSONArray history = server.data.getJSONArray("history");
		// Adds 11 history rows for user 1 whose fatherid cycles through 101 to 108 by i % 8 (i = 8
		// gives 101 again) and whose actiontime runs from 1000 to 1010.
		for (int i = 0; i < 11; i++) {
			history.add(new JSONObject().fluentPut("userid", "1").fluentPut("fatherid", String.valueOf(101 + i % 8))
					.fluentPut("tableid", "41").fluentPut("actiontime", String.valueOf(1000 + i)));
		}
		// Course 2 loses its imageUrl and course 102 becomes a favourite, giving the counts 11 and
		// 1 read below.
		server.data.getJSONArray("courses").getJSONObject(2).remove("imageUrl");
		server.data.getJSONArray("favorites").add(new JSONObject().fluentPut("id", "7").fluentPut("userid", "1").fluentPut("fatherid", "102"));
		UserCenterActivity centre = userCentre();
		assertEquals("11", text(centre, R.id.tv_history_count));
		assertEquals("1", text(centre, R.id.tv_fav_count));

		final FootPrintListActivity views = (FootPrintListActivity) open(centre, R.id.ll_history);
		final ListView rows = (ListView) views.findViewById(R.id.listview);
		Host.waitUntil("the history", () -> rows.getAdapter() != null);
		assertEquals("学习历史", text(views, R.id.title));
		// The first page shows 10 of the 11 rows.
		assertEquals(10, rows.getAdapter().getCount() - rows.getFooterViewsCount());
		assertTrue(Host.texts(rows.getAdapter().getView(0, null, rows)).toString().contains("读《领导力》"));
		View more = views.findViewById(R.id.more_content);
		more.performClick();
		// The second page joins the shown list on the main thread only.
		for (int i = 0; i < 500 && server.served.stream().filter(s -> s.endsWith("GetContentForHistory.action")).count() < 2; i++) {
			Thread.sleep(20);
		}
		Thread.sleep(300);
		assertEquals(10, rows.getAdapter().getCount() - rows.getFooterViewsCount());
		Host.waitUntil("the second page", () -> rows.getAdapter().getCount() - rows.getFooterViewsCount() == 11);
		// With all 11 rows shown, the more button is hidden and the loading dialog is closed.
		assertEquals(View.GONE, more.getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		final FootPrintListActivity favorites = (FootPrintListActivity) open(centre, R.id.ll_fav);
		final ListView favoriteRows = (ListView) favorites.findViewById(R.id.listview);
		Host.waitUntil("the favourites", () -> favoriteRows.getAdapter() != null);
		String favorite = Host.texts(favoriteRows.getAdapter().getView(0, null, favoriteRows)).toString();
		assertTrue(favorite.contains("战略转型五步法") && favorite.contains("取消收藏"));
		// Taking off the favourite removes its row, shows a toast and deletes entry 7 from the
		// server data.
		favoriteRows.getAdapter().getView(0, null, favoriteRows).findViewById(R.id.favorite).performClick();
		Host.waitUntil("the row removed", () -> favoriteRows.getAdapter().getCount() == favoriteRows.getFooterViewsCount());
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.data.getJSONArray("favorites").stream().filter(f -> ((JSONObject) f).getString("id").equals("7")).count());

		final FootPrintListActivity comments = (FootPrintListActivity) open(centre, R.id.ll_comment);
		// The user has no comments, so the list shows its noData view.
		Host.waitUntil("the empty comments", () -> comments.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
	}

	/** The 收藏 list of user 1 with these courses favourited (favourites 7, 8, ...). */
	private ListView favourites(String... courses) {
		// Each entry belongs to user 1 and points at one course, e.g. ("102", "103") gives 7 for
		// 102 and 8 for 103.
		for (int i = 0; i < courses.length; i++) {
			server.data.getJSONArray("favorites").add(new JSONObject().fluentPut("id", String.valueOf(7 + i)).fluentPut("userid", "1").fluentPut("fatherid", courses[i]));
		}
		final ListView rows = (ListView) open(userCentre(), R.id.ll_fav).findViewById(R.id.listview);
		// The wait also needs the row count, footers excluded, to match the number of courses.
		Host.waitUntil("the favourites", () -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getFooterViewsCount() == courses.length);
		return rows;
	}

	@Test
	public void twoFavouritesTakenOffOneAfterTheOtherAreBothGone() {
		final ListView rows = favourites("102", "103");
		// Both row views are built before either removal finishes; the wait needs the server's
		// favourites back to one entry and no rows left.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.favorite).performClick();
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.favorite).performClick();
		Host.waitUntil("both removed", () -> server.data.getJSONArray("favorites").size() == 1 && rows.getAdapter().getCount() == rows.getFooterViewsCount());
	}

	@Test
	public void aFavouriteTheServerFailsToTakeOffStays() {
		ListView rows = favourites("102");
		// Removing the whole favorites array from the server data makes the removal fail, so the
		// row stays and a failure toast shows.
		server.data.remove("favorites");
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.favorite).performClick();
		Host.waitUntil("the failure", () -> "取消收藏失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows.getAdapter().getCount() - rows.getFooterViewsCount());
	}

	@Test
	public void diaryNoteIsWrittenOnThePickedCourse() {
		UserCenterActivity centre = userCentre();
		final DiaryActivity diary = (DiaryActivity) open(centre, R.id.rl_diary);
		final ListView courses = (ListView) diary.findViewById(R.id.lv_course);
		Host.waitUntil("the courses", () -> courses.getAdapter() != null);
		// Submitting checks the note text first and the course second, each refused with its own
		// toast; after row 1 is picked, the note is sent.
		diary.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入笔记内容", ShadowToast.getTextOfLatestToast());
		((EditText) diary.findViewById(R.id.et_diary)).setText("战略就是取舍");
		diary.findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择一门课程", ShadowToast.getTextOfLatestToast());
		courses.getAdapter().getView(1, null, courses).findViewById(R.id.selectButton).performClick();
		diary.findViewById(R.id.btn_submit).performClick();
		Host.waitUntil("the note sent", () -> diary.isFinishing());

		final FootPrintListActivity comments = (FootPrintListActivity) open(centre, R.id.ll_comment);
		final ListView rows = (ListView) comments.findViewById(R.id.listview);
		Host.waitUntil("the comments", () -> rows.getAdapter() != null);
		// The note then leads the comments list, its text followed by the picked course's title.
		assertEquals(Arrays.asList("战略就是取舍", "战略转型五步法"), Host.texts(rows.getAdapter().getView(0, null, rows)).subList(0, 2));
	}

	@Test
	public void aPickedCourseStaysTheOnlyOneMarkedAfterItsRowWasScrolledAway() {
		// The diary's course list as a longer page of courses fills it, so rows get other row views
		// when they come back.
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// Thirty course maps fill a bare ListView in a plain activity, far more than one screen,
		// so scrolling recycles row views.
		for (int i = 0; i < 30; i++) {
			rows.add(new HashMap<String, String>(Map.of("maintitle", "课程" + i, "moduleTag", "百宝箱", "content", "", "extraImgUrl", "")));
		}
		Activity screen = Robolectric.setupActivity(Activity.class);
		final ListView courses = new ListView(screen);
		screen.setContentView(courses);
		courses.setAdapter(new ListBlockViewChoseCourseAdapter(screen, rows));
		Host.idle();
		// Row 0 is picked, the list is scrolled down a screen at a time to the last course and
		// back up a third at a time to the first, and row 1 is picked; only row 1 may then show
		// the selected drawable.
		courses.getChildAt(0).findViewById(R.id.selectButton).performClick();
		Host.waitUntil("the last course", () -> {
			courses.scrollListBy(courses.getHeight());
			Host.pass(50);
			return courses.getLastVisiblePosition() == rows.size() - 1;
		});
		Host.waitUntil("the first course", () -> {
			courses.scrollListBy(-courses.getHeight() / 3);
			Host.pass(50);
			return courses.getFirstVisiblePosition() == 0;
		});
		courses.getChildAt(1).findViewById(R.id.selectButton).performClick();
		Host.idle();
		for (int i = 0; i < courses.getChildCount(); i++) {
			Drawable mark = courses.getChildAt(i).findViewById(R.id.selectButton).getBackground();
			// getCreatedFromResId names the drawable each shown row's select button was built
			// from, so a mark left on a recycled view fails here.
			assertEquals(i == 1 ? R.drawable.search_btn_select_f : R.drawable.search_btn_select, shadowOf(mark).getCreatedFromResId());
		}
	}

	@Test
	public void closedFootprintsLetGoOfTheirListsReceiver() {
		server.data.getJSONArray("favorites").add(new JSONObject().fluentPut("id", "7").fluentPut("userid", "1").fluentPut("fatherid", "102"));
		userCentre().findViewById(R.id.ll_fav).performClick();
		// The activity is built from the intent the 收藏 click started, so the test owns its
		// controller; the receiver count of ListBlockViewHomePageAdapter2 drops from 1 to 0 on
		// destroy.
		ActivityController<FootPrintListActivity> favorites = Robolectric.buildActivity(FootPrintListActivity.class, nextStarted()).setup();
		Host.waitUntil("the favourites", () -> ((ListView) favorites.get().findViewById(R.id.listview)).getAdapter() != null);
		assertEquals(1, receivers(ListBlockViewHomePageAdapter2.class));
		favorites.destroy();
		assertEquals(0, receivers(ListBlockViewHomePageAdapter2.class));
	}
}
