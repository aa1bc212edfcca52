/*
 * Tests the study home's 问答 and 专题 pages. Each test signs in, opens the 学习 tab and picks a page by
 * its segment title. It then waits for the list backed by a given adapter class and checks the row
 * texts and the screens that row clicks start. studyPage reaches the page. rows polls through
 * Host.waitUntil until list finds such a ListView in the window's view tree with at least one
 * laid-out row. Detail screens are taken from Host.startNext after a click.
 */
package com.sylefen.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.AppTestBase;
import com.sylefen.manager.activity.HomePageActivity2;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.SpecialTopicDetailActivity;
import com.sylefen.manager.activity.TabManager;
import com.sylefen.manager.activity.UserInfoActivity;
import com.sylefen.manager.adapter.HistorySpecialTopicAdapter;
import com.sylefen.manager.adapter.NoteOfSpecialTopicListViewAdapter;
import com.sylefen.manager.adapter.QAAdapter;
import com.sylefen.manager.qa.QADetailActivity;
import com.sylefen.stub.Host;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class QaTest extends AppTestBase {

	/** The study home's page with that title, signed in from the start of the app. */
	private Activity studyPage(String title) {
		// Signing in first lets launch() land on TabManager, which the cast below needs;
		// StartTest's routing test shows a start without sign-in prefs opening
		// LoginOrRegisterActivity instead.
		signIn();
		Activity study = Host.openTab((TabManager) launch(), "学习");
		ViewGroup pages = study.findViewById(R.id.segmented);
		for (int i = 0; i < pages.getChildCount(); i++) {
			// Each child of the segmented group is cast to TextView and compared by its text; with
			// no match nothing is clicked and the page stays on its current segment.
			if (title.equals(((TextView) pages.getChildAt(i)).getText().toString())) {
				pages.getChildAt(i).performClick();
			}
		}
		assertEquals(HomePageActivity2.class, study.getClass());
		return study;
	}

	/** The screen's list once it shows the rows of that adapter. */
	private static ListView rows(Activity screen, Class<? extends ListAdapter> adapter) {
		// getChildCount counts laid-out row views rather than adapter items, so the wait ends only
		// once rows exist for getChildAt to read.
		Host.waitUntil("the rows", () -> list(screen.getWindow().getDecorView(), adapter) != null
				&& list(screen.getWindow().getDecorView(), adapter).getChildCount() > 0);
		return list(screen.getWindow().getDecorView(), adapter);
	}

	private static ListView list(View view, Class<? extends ListAdapter> adapter) {
		// Depth-first search that returns the first match in child order; isInstance is false for
		// a null adapter, so a ListView without an adapter yet is skipped.
		if (view instanceof ListView && adapter.isInstance(((ListView) view).getAdapter())) {
			return (ListView) view;
		}
		// The instanceof check in the loop condition gives leaf views zero iterations instead of a
		// failed cast.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = list(((ViewGroup) view).getChildAt(i), adapter);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static int maxLines(View row) {
		// In the tests below this limit reads 5 while the text is folded and 200 while it is
		// unfolded.
		return ((TextView) row.findViewById(R.id.mind)).getMaxLines();
	}

	@Test
	public void questionsShowTheirFirstAnswerAndOpenAllAnswers() {
		ListView questions = rows(studyPage("问答"), QAAdapter.class);
		// The unanswered question shows a placeholder and an answer count of 0, while the answered
		// one shows its first answer with the number 5 beside it and a count of 2.
		assertEquals(Arrays.asList("销售周报应该写哪些内容？", "还没有人回答", "回答 ", "0"), Host.texts(questions.getChildAt(0)));
		assertEquals(Arrays.asList("如何带领一个新组建的团队？", "先定目标，再定分工，每周复盘一次。[赞]", "5", "回答 ", "2"),
				Host.texts(questions.getChildAt(1)));

		questions.getChildAt(1).performClick();
		Activity detail = Host.startNext();
		assertEquals(QADetailActivity.class, detail.getClass());
		// Passing ListAdapter.class matches any ListView that has an adapter, so this only waits
		// for the first populated list on the detail screen.
		ListView answers = rows(detail, ListAdapter.class);
		assertEquals(Arrays.asList("返回", "问答", "如何带领一个新组建的团队？", "王芳", "2026-03-01 09:30", "李明",
				"先定目标，再定分工，每周复盘一次。[赞]", "5", "张伟", "多听听团队成员自己的想法。", "1"),
				Host.texts(detail.getWindow().getDecorView()));
	}

	@Test
	public void pastTopicsOpenTheirArticlesAndComments() {
		ListView issues = rows(studyPage("专题"), HistorySpecialTopicAdapter.class);
		// An issue with two winners, one with a single winner.
		assertEquals(Arrays.asList("获奖：李明、王芳", "第2期"), Host.texts(issues.getChildAt(0)));
		assertEquals(Arrays.asList("获奖：王芳", "第1期"), Host.texts(issues.getChildAt(1)));

		issues.getChildAt(0).performClick();
		Activity detail = Host.startNext();
		assertEquals(SpecialTopicDetailActivity.class, detail.getClass());
		ListView notes = rows(detail, NoteOfSpecialTopicListViewAdapter.class);
		List<String> texts = Host.texts(detail.getWindow().getDecorView());
		assertEquals(Arrays.asList("返回", "专题", "新经理的第一个月", "2026-02-02", "刚走上管理岗位的第一个月，最该做什么？", "张伟",
				"本期由我主持，欢迎大家分享自己的经历。[微笑]", "2026-02-02 09:00"), texts.subList(0, 8));
		// Row 0 is the host's note: its badge shows and its comment control is INVISIBLE, so it
		// keeps its space in the layout.
		assertEquals(View.VISIBLE, notes.getChildAt(0).findViewById(R.id.mark_winner_and_host).getVisibility());
		assertEquals(View.INVISIBLE, notes.getChildAt(0).findViewById(R.id.comment).getVisibility());

		// Each long text unfolds and folds on its own.
		View first = notes.getAdapter().getView(1, null, notes);
		View second = notes.getAdapter().getView(2, null, notes);
		// Both views come from getView with a null convertView, so they are new views apart from
		// the on-screen rows, and clicks on one can be checked against the other.
		assertEquals(5, maxLines(first));
		first.findViewById(R.id.comment).performClick();
		second.findViewById(R.id.comment).performClick();
		assertEquals(200, maxLines(first));
		assertEquals(200, maxLines(second));
		first.findViewById(R.id.comment).performClick();
		assertEquals(5, maxLines(first));
		assertEquals(200, maxLines(second));

		// A commenter's own row has no badge; the host's picture opens the host's profile.
		assertEquals(View.GONE, notes.getAdapter().getView(3, null, notes).findViewById(R.id.mark_winner_and_host).getVisibility());
		notes.getChildAt(0).findViewById(R.id.pic).performClick();
		Activity profile = Host.startNext();
		assertEquals(UserInfoActivity.class, profile.getClass());
		// The host's profile receives the user id as the string extra "3", and no further start
		// follows the click.
		assertEquals("3", profile.getIntent().getStringExtra("userID"));
		assertNull(nextStarted());
	}
}
