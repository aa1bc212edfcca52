package com.sylefen.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.AppTestBase;
import com.alibaba.fastjson.JSONObject;
import com.sylefen.manager.activity.HafoCourseActivity;
import com.sylefen.manager.activity.NoteActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.TabManager;
import com.sylefen.manager.data.DBNewCourseNumHelper;
import com.sylefen.manager.util.CheckNewMsg;
import com.sylefen.stub.Host;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CourseTest extends AppTestBase {

	/** Signed in, from the app's start to the 哈佛视角 tab with its first page shown. */
	private HafoCourseActivity feed() {
		signIn();
		HafoCourseActivity feed = (HafoCourseActivity) Host.openTab((TabManager) launch(), "哈佛视角");
		Host.waitUntil("the feed", () -> rows(feed.findViewById(R.id.listview)) == 3);
		return feed;
	}

	/** The rows of a list, its head and foot rows aside. */
	private static int rows(View view) {
		ListView list = (ListView) view;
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
			values.append(((Map<String, String>) list.getAdapter().getItem(list.getHeaderViewsCount() + i)).get(key)).append('|');
		}
		return values.toString();
	}

	/** The row of a list whose field has the value, as the list shows it. */
	private static View row(View view, String key, String value) {
		ListView list = (ListView) view;
		int i = Arrays.asList(column(list, key).split("\\|")).indexOf(value);
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** The text of a PullListView's foot row. */
	private static String foot(View list) {
		ListAdapter adapter = ((ListView) list).getAdapter();
		return ((TextView) adapter.getView(adapter.getCount() - 1, null, (ListView) list)).getText().toString();
	}

	private static String text(View view) {
		return String.join("|", Host.texts(view));
	}

	private int served(String call) {
		return (int) server.served.stream().filter(s -> s.endsWith(call)).count();
	}

	@Test
	public void feedLoadsPageByPageAndClearsTheNewCourseCounters() {
		CheckNewMsg.newCourseCounts = 4;
		DBNewCourseNumHelper newCourses = new DBNewCourseNumHelper(app);
		newCourses.getWritableDatabase().execSQL("INSERT INTO newcourse (courseid) VALUES ('108')");
		View list = feed().findViewById(R.id.listview);
		assertEquals(0, CheckNewMsg.newCourseCounts);
		assertEquals(0, newCourses.getReadableDatabase().rawQuery("SELECT * FROM newcourse", null).getCount());
		assertTrue(column(list, "maintitle").startsWith("一张图看懂战略|战略转型五步法|"));
		scrollUntil(list, "page 2", () -> rows(list) == 6);
		scrollUntil(list, "page 3", () -> rows(list) == 8);
		scrollUntil(list, "the end", () -> foot(list).equals("没有更多了"));
		assertEquals(4, served("GetHaFoMainContent.action"));
	}

	@Test
	public void anAbilityTileListsItsCoursesAndBackReturnsToTheFeed() {
		HafoCourseActivity feed = feed();
		View list = feed.findViewById(R.id.listview);
		feed.findViewById(R.id.title_button).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.opportunity).performClick();
		Host.waitUntil("the ability's courses", () -> rows(list) == 3 && text(feed.findViewById(R.id.couts_text)).equals("4"));
		assertEquals("战略罗盘", ((TextView) feed.findViewById(R.id.title_text)).getText());
		assertEquals("一张图看懂战略|战略转型五步法|战略复盘清单|", column(list, "maintitle"));
		scrollUntil(list, "page 2", () -> rows(list) == 4);
		assertTrue(column(list, "maintitle").endsWith("|年度战略会|"));
		scrollUntil(list, "the end", () -> "已没有更多内容！".equals(ShadowToast.getTextOfLatestToast()));

		feed.findViewById(R.id.backToMain).performClick();
		assertEquals(3, rows(list));
		assertTrue(column(list, "maintitle").endsWith("|读《领导力》|"));
		scrollUntil(list, "page 2", () -> rows(list) == 6);
	}

	/** The feed's first course (101, 漫画秀), opened from its row. */
	private NoteActivity coursePage() {
		ListView list = (ListView) feed().findViewById(R.id.listview);
		list.getAdapter().getView(1, null, list).performClick();
		NoteActivity page = (NoteActivity) Host.startNext();
		Host.waitUntil("the comments", () -> rows(page.findViewById(R.id.plv_comment)) > 0);
		return page;
	}

	@Test
	public void commentsPageByTenAndTheUserCommentsRepliesAndUpVotes() {
		for (int i = 0; i < 9; i++) {
			server.data.getJSONArray("notes").add(0, new JSONObject().fluentPut("id", "" + (20 + i)).fluentPut("fatherid", "101")
					.fluentPut("userid", "3").fluentPut("content", "旧评论").fluentPut("datetime", "2024-05-07 09:30").fluentPut("touserid", "0").fluentPut("hit", "0"));
		}
		NoteActivity page = coursePage();
		View comments = page.findViewById(R.id.plv_comment);
		assertEquals(10, rows(comments));
		scrollUntil(comments, "page 2", () -> rows(comments) == 12);
		assertEquals("没有更多了", foot(comments));
		page.findViewById(R.id.tv_comment).performClick();
		page.findViewById(R.id.btn_submit).performClick();
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) page.findViewById(R.id.hset_comment)).setText("好课[微笑]");
		page.findViewById(R.id.btn_submit).performClick();
		Host.waitUntil("the new comment", () -> column(comments, "content").startsWith("好课[微笑]|"));
		assertTrue(column(comments, "name").startsWith("李明|"));
		assertEquals(" 13 ", ((TextView) page.findViewById(R.id.note)).getText().toString());

		row(comments, "content", "取舍最难").findViewById(R.id.note_comment_response).performClick();
		TextView input = (TextView) page.findViewById(R.id.hset_comment);
		assertEquals("回复@张伟:", input.getText().toString());
		input.append("说得对");
		page.findViewById(R.id.btn_submit).performClick();
		Host.waitUntil("the reply", () -> column(comments, "content").startsWith("说得对|"));
		assertTrue(column(comments, "comment_on_name").startsWith("张伟|"));
		assertTrue(text(row(comments, "content", "说得对")).contains("回复@张伟:说得对"));

		View upVote = row(comments, "content", "画得很清楚[赞]").findViewById(R.id.note_comment_up_view);
		upVote.performClick();
		assertEquals("3", ((TextView) upVote.findViewById(R.id.note_comment_up)).getText().toString());
		Host.waitUntil("the up-vote", () -> server.data.getJSONArray("notes").toJavaList(JSONObject.class).stream()
				.anyMatch(n -> n.getString("id").equals("1") && n.getIntValue("hit") == 3));
		upVote.performClick();
		assertEquals("已顶！", ShadowToast.getTextOfLatestToast());

		row(comments, "content", "取舍最难").findViewById(R.id.pic).performClick();
		assertEquals("3", nextStarted().getStringExtra("userID"));
	}
}
