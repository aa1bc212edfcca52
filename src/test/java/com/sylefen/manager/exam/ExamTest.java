/*
 * Robolectric tests that drive the exam screens of the signed-in app and check them against the
 * fake server's JSON data, which a test seeds before opening any screen. `examList` reaches the
 * exam page of the study tab and picks a type button. `waitForList` polls until the list has rows
 * or shows its empty view. `openRow` taps a row and starts whatever screen that tap requested.
 * Assertions read the visible texts through `Host.texts`, or read the answer records that
 * submissions leave in `server.data`.
 */
package com.sylefen.manager.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sylefen.AppTestBase;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.TabManager;
import com.sylefen.manager.exam.entity.ExamModel;
import com.sylefen.manager.exam.fragment.ExamListFragment;
import com.sylefen.manager.util.PullListView;
import com.sylefen.stub.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class ExamTest extends AppTestBase {

	@Test
	public void examPageListsEachTypeTenAPageWithRefreshMoreAndAnEmptyState() {
		// Adds eleven exercises (ids 6 to 16), so the exercise type holds more than one page of
		// ten and the second page is needed to reach 练习16.
		for (int i = 6; i <= 16; i++) {
			server.data.getJSONArray("exams").add(JSON.parseObject("{\"id\":" + i + ",\"name\":\"练习" + i + "\",\"type\":2,\"questions\":[]}"));
		}
		Activity home = examList("考试");
		PullListView list = home.findViewById(R.id.plv_exam);
		// The exam type shows each exam with its question count, followed by the end-of-list row
		// 没有更多了.
		assertEquals(Arrays.asList("销售技巧考试", "共3题", "沟通能力考试", "共1题", "没有更多了"), Host.texts(list));

		tap(home.findViewById(R.id.rg_exam_type), "练习");
		list = waitForList(home);
		// The adapter holds two rows besides the items, so a count of 12 means a full first page
		// of ten.
		assertEquals(10, list.getAdapter().getCount() - 2);
		// Scrolling to the bottom loads the next page, which brings the list to 12 rows.
		scroll(list, 1, 12);
		assertEquals("练习16", ((ExamModel) list.getAdapter().getItem(12)).getName());
		scroll(list, -1, 12);
		// A refresh drops back to the first page of ten; scrolling down again must reload the
		// second page.
		list.performRefresh();
		scroll(list, 0, 10);
		scroll(list, 1, 12);

		tap(home.findViewById(R.id.rg_exam_type), "问卷记录");
		waitForList(home);
		// With no survey records for this user, the list stays empty and the no-content view is
		// shown instead.
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_no_content).getVisibility());
	}

	@Test
	public void examIsAnsweredScoredAndThenInTheHistory() {
		Activity home = examList("考试");
		Activity start = openRow(home, 0);
		View questions = start.findViewById(R.id.ll_questions);
		assertEquals(Arrays.asList("1.初次拜访客户时首先应该做什么？（单选题）", "介绍产品价格", "了解客户需求", "要求签约"),
				Host.texts(questions).subList(0, 4));
		// Each question answers only after all its taps: a second tap on a single choice replaces
		// the first, and tapping 夸大产品效果 twice leaves it unselected. That gives the answers B, A+C
		// and, once question 3 is answered, A.
		tap(questions, "介绍产品价格", "了解客户需求", "按时赴约", "夸大产品效果", "夸大产品效果", "兑现承诺");
		start.findViewById(R.id.btn_submit).performClick();
		// Question 3 is still unanswered here, so submitting is refused with a toast.
		assertEquals("请先答完题目~", ShadowToast.getTextOfLatestToast());

		tap(questions, "立即反驳");
		start.findViewById(R.id.btn_submit).performClick();
		Host.waitUntil("the score", start::isFinishing);
		JSONObject record = server.data.getJSONArray("examAnswers").getJSONObject(0);
		// The stored answers hold one entry per question, each ended by a comma, with multiple
		// choices joined by `_`: here 1 (B), 0_2 (A and C) and 0 (A).
		assertEquals("1,0_2,0,", record.getString("answers"));
		assertEquals(66, record.getIntValue("score"));
		// The submit finished the exam screen and requested a score screen; `startNext` starts it
		// so its texts can be read.
		List<String> result = Host.texts(Host.startNext().getWindow().getDecorView());
		assertTrue(result.containsAll(Arrays.asList("得分：66分", "1.初次拜访客户时首先应该做什么？\n你的答案：B　正确答案：B",
				"3.客户提出异议时应该怎样做？\n你的答案：A　正确答案：B")));

		tap(home.findViewById(R.id.rg_exam_type), "考试记录");
		assertTrue(Host.texts(waitForList(home)).containsAll(Arrays.asList("销售技巧考试", "得分：66分")));
	}

	@Test
	public void surveyIsAnsweredAndCounted() {
		// Seeds another user's answers to survey 4, so the shares computed after this user's
		// submission count two respondents.
		server.data.getJSONArray("examAnswers").add(JSON.parseObject("{\"userId\":\"2\",\"examId\":4,\"answers\":\"0,0_1,\"}"));
		Activity start = openRow(examList("问卷"), 0);
		View questions = start.findViewById(R.id.ll_questions);
		tap(questions, "5到20人");
		start.findViewById(R.id.btn_submit).performClick();
		assertEquals("请先答完题目~", ShadowToast.getTextOfLatestToast());

		tap(questions, "沟通", "授权");
		start.findViewById(R.id.btn_submit).performClick();
		Host.waitUntil("the count", start::isFinishing);
		// Index 1, because the seeded record is at index 0.
		assertEquals("1,0_2,", server.data.getJSONArray("examAnswers").getJSONObject(1).getString("answers"));
		Activity result = Host.startNext();
		assertTrue(result instanceof SurveyResultActivity);
		// 沟通 was chosen by both respondents (100%), 激励 only by the seeded one and 授权 only by this
		// user, giving 50% each.
		assertEquals(Arrays.asList("A、沟通", "100.0%", "B、激励", "50.0%", "C、授权", "50.0%"),
				Host.texts(result.getWindow().getDecorView()).subList(10, 16));
	}

	@Test
	public void historyShowsTheAnswersAndEachQuestionsAnalysis() {
		// Seeds a finished exercise for user 1 with answers B and A+C, so the history shows AC
		// against the right answer AB for question 2.
		server.data.getJSONArray("examAnswers").add(JSON.parseObject("{\"userId\":\"1\",\"examId\":3,\"answers\":\"1,0_2,\",\"score\":50}"));
		Activity history = openRow(examList("考试记录"), 0);
		assertTrue(Host.texts(history.getWindow().getDecorView()).containsAll(Arrays.asList("时间管理练习", "得分：50分",
				"1.重要而不紧急的事情应该怎样处理？\n你的答案：B　正确答案：B", "2.哪些是常见的时间浪费？\n你的答案：AC　正确答案：AB")));
		ListView questions = history.findViewById(R.id.lv_questions);
		// Position 1 is the second question, which is why the analysis shows 2/2 and is a
		// multiple-choice question.
		questions.performItemClick(null, 1, 1);
		Activity analysis = Host.startNext();
		assertTrue(Host.texts(analysis.getWindow().getDecorView()).containsAll(Arrays.asList("答案解析", "2/2", "多选题",
				"无准备的会议", "频繁被打断", "制定计划", "AB", "无准备的会议和频繁被打断都浪费时间。")));
		ViewGroup choices = analysis.findViewById(R.id.ll_question_choice);
		assertEquals(0xff31af05, ((TextView) choices.getChildAt(2)).getCurrentTextColor());
		assertEquals(0xfff65d2c, ((TextView) choices.getChildAt(3)).getCurrentTextColor());
	}

	@Test
	public void surveyResultsShowEachChoicesShare() {
		// Two respondents: question 1 splits A and B once each (50%, 50%, 0%). In question 2, A is
		// chosen by both (100%), B by one (50%) and C by none (0%).
		server.data.getJSONArray("examAnswers").add(JSON.parseObject("{\"userId\":\"2\",\"examId\":4,\"answers\":\"0,0_1,\"}"));
		server.data.getJSONArray("examAnswers").add(JSON.parseObject("{\"userId\":\"1\",\"examId\":4,\"answers\":\"1,0,\"}"));
		Activity result = openRow(examList("问卷记录"), 0);
		assertEquals(Arrays.asList("团队管理问卷", "1.你的团队有几个人？", "A、5人以下", "50.0%", "B、5到20人", "50.0%", "C、20人以上", "0.0%",
				"2.你最想提高哪些能力？", "A、沟通", "100.0%", "B、激励", "50.0%", "C、授权", "0.0%"),
				Host.texts(result.getWindow().getDecorView()).subList(1, 16));
	}

	@Test
	public void aSurveyListRecreatedByTheSystemListsSurveysAgain() {
		signIn();
		// A bare FragmentActivity hosts the survey list fragment on its own, so `recreate`
		// exercises the system rebuilding the fragment rather than the app's own screens.
		ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
		screen.get().getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new ExamListFragment(ExamConstants.Type.SURVEY)).commit();
		waitForList(screen.get());
		// After recreation the fragment manager rebuilds the fragment, and it must still know to
		// list surveys.
		screen.recreate();
		assertTrue(Host.texts(waitForList(screen.get())).contains("团队管理问卷"));
	}

	/** From the app's start, signed in, to the study home's exam page showing the list of this type button. */
	private Activity examList(String typeButton) {
		signIn();
		Activity home = Host.openTab((TabManager) launch(), "学习");
		// The 考试 segment switches the study home to its exam page, where `rg_exam_type` holds the
		// type buttons.
		tap(home.findViewById(R.id.segmented), "考试");
		tap(home.findViewById(R.id.rg_exam_type), typeButton);
		waitForList(home);
		return home;
	}

	private static PullListView waitForList(Activity home) {
		// More than two adapter rows means at least one item has loaded, since two rows are always
		// there; the visible no-content view covers a type with no items.
		Host.waitUntil("the list", () -> ((ListView) home.findViewById(R.id.plv_exam)).getAdapter().getCount() > 2
				|| home.findViewById(R.id.tv_no_content).getVisibility() == View.VISIBLE);
		return home.findViewById(R.id.plv_exam);
	}

	/** Scrolls the list by whole screens, down (1) or up (-1), as far as it goes, and waits for this many rows. */
	private static void scroll(ListView list, int direction, int rows) {
		// Ten scrolls of a full list height each reach the end in either direction, whatever the
		// list's length.
		for (int i = 0; i < 10; i++) {
			list.scrollListBy(direction * list.getHeight());
		}
		// The count excludes the two extra rows, matching how the tests count items.
		Host.waitUntil(rows + " rows", () -> list.getAdapter().getCount() - 2 == rows);
	}

	/** Taps row `row` of the shown list and returns the screen it opens. */
	private static Activity openRow(Activity home, int row) {
		ListView list = home.findViewById(R.id.plv_exam);
		// Item-click positions include header rows, so the header count is added to reach data row
		// `row`.
		list.performItemClick(null, list.getHeaderViewsCount() + row, 0);
		return Host.startNext();
	}

	/** Taps the views with these texts, in order. */
	private static void tap(View root, String... texts) {
		for (String text : texts) {
			Host.byText(root, text).performClick();
		}
	}

}
