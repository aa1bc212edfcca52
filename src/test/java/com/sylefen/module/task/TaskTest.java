/*
 * Robolectric tests of the level map (关卡) and its task pages. The map activity lists task groups,
 * each with a drawn curve; a touch on the curve starts the task page for result. The tests take
 * that start intent from the map's shadow into `opened`, create the page with `Host.start`, and
 * then drive the fragment shown in `task_detail_home`: lessons and quiz, result, discussion and
 * analysis. `backToMap` hands the page's result back to the map with the same intent, after which
 * the map may start another task; `openedTask` must then be called again to pick up that task.
 */
package com.sylefen.module.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sylefen.AppTestBase;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.ShowVideoActivity;
import com.sylefen.manager.activity.TabManager;
import com.sylefen.manager.download.DownloadService;
import com.sylefen.manager.imageview.ShowImgActivity;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.module.task.activity.TaskDetailActivity;
import com.sylefen.module.task.activity.TaskLessonFragment;
import com.sylefen.module.task.activity.TaskResultAnalysisFragment;
import com.sylefen.module.task.activity.TaskResultFragment;
import com.sylefen.module.task.activity.TasksCustomsHome;
import com.sylefen.module.task.entity.Option;
import com.sylefen.module.task.entity.Question;
import com.sylefen.module.task.entity.Task;
import com.sylefen.module.task.entity.TaskGroup;
import com.sylefen.module.task.util.C;
import com.sylefen.module.task.view.CustomViewPager;
import com.sylefen.stub.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The tasks (关卡), each job from the 关卡 tab of the signed-in app. */
public class TaskTest extends AppTestBase {
	/**
	 * The map screen opened by `openMap`, shared by the helpers below.
	 */
	private TasksCustomsHome map;
	/**
	 * The most recent task start requested by the map, needed to route the result back by the same
	 * intent.
	 */
	private IntentForResult opened;

	private void openMap() {
		signIn();
		map = (TasksCustomsHome) Host.openTab((TabManager) launch(), "关卡");
		// The fake server's data holds two task groups, so two rows mean the map has loaded.
		Host.waitUntil("the task groups", () -> list(map, R.id.task_group_list).getChildCount() == 2);
	}

	/** A tap on a task of the map (in its first line), and the task page that it opens. */
	private TaskDetailActivity tapTask(int group, int index) {
		View curve = list(map, R.id.task_group_list).getChildAt(group).findViewById(R.id.task_group_curve);
		// The curve is drawn into an off-screen bitmap before it is touched, as a shown view would
		// be drawn before any tap.
		curve.draw(new Canvas(Bitmap.createBitmap(curve.getWidth(), curve.getHeight(), Bitmap.Config.ARGB_8888)));
		// Task `index` sits at the centre of one of four equal columns, width/8 × (1, 3, 5, 7),
		// and at 30 + 20 × index dp. Task 1, for example, is at 3/8 of the width and 50 dp, the
		// end point checked by `levelMapCurveEndsOnTheNextTask`.
		float x = curve.getWidth() / 8f * (2 * index + 1), y = curve.getResources().getDisplayMetrics().density * (30 + 20 * index);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same time and point make a plain tap on the curve.
		curve.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		curve.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		return openedTask();
	}

	private TaskDetailActivity openedTask() {
		// The map starts the task page for result, so the shadow records it there; the activity
		// itself is then created from that intent.
		opened = shadowOf(map).getNextStartedActivityForResult();
		return Host.start(TaskDetailActivity.class, opened.intent);
	}

	/** The task page's result handed back to the map. */
	private Intent backToMap(TaskDetailActivity task) {
		assertTrue(task.isFinishing());
		Intent result = shadowOf(task).getResultIntent();
		// Delivering the result with the original intent lets the map match it to its request, as
		// `onActivityResult` would on a device.
		shadowOf(map).receiveResult(opened.intent, shadowOf(task).getResultCode(), result);
		return result;
	}

	private static void loaded(TaskDetailActivity task) {
		// The case title stays empty until the task has arrived from the server.
		Host.waitUntil("the task", () -> text(task, R.id.task_case_title).length() > 0);
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Fragment top(TaskDetailActivity task) {
		// Pending fragment transactions are run first, so the fragment found is the one the last
		// click put in place.
		Host.idle();
		return task.getSupportFragmentManager().findFragmentById(R.id.task_detail_home);
	}

	/** On the quiz's current page: the right options, or the first wrong one, of each question. */
	private static void answer(TaskDetailActivity task, int page, boolean right) {
		Fragment quiz = top(task);
		// The quiz fragment gets the task in its arguments; each option's view is tagged with its
		// `Option` object, which is how options are found and clicked.
		Task t = (Task) quiz.getArguments().getSerializable("task");
		for (Question q : t.getNodeList().get(page).getContent().getQuestionList()) {
			for (Option o : q.getOptions()) {
				// An option's `isSelected` marks it as a right answer. Right answers click every
				// such option; wrong answers click only the first option that is not right.
				if (o.isSelected() == right) {
					quiz.getView().findViewWithTag(o).performClick();
					if (!right) {
						break;
					}
				}
			}
		}
	}

	private static void next(TaskDetailActivity task) {
		((TaskLessonFragment) top(task)).next_btn.performClick();
		Host.idle();
	}

	/** 开始答题, every page answered (right or wrong), submitted, and the result shown. */
	private static void quiz(TaskDetailActivity task, boolean right) {
		task.findViewById(R.id.task_start_quiz).performClick();
		// The seeded task has four pages, and the last `next` submits.
		for (int page = 0; page < 4; page++) {
			answer(task, page, right);
			next(task);
		}
		// The result is shown once the top fragment has its grid and the score text is filled.
		Host.waitUntil("the result", () -> top(task).getView().findViewById(R.id.gridview) != null
				&& text(task, R.id.task_result_quiz_score).length() > 0);
	}

	/** The view of the quiz page of the given node. */
	private static View page(TaskDetailActivity task, int node) {
		Fragment quiz = top(task);
		Task t = (Task) quiz.getArguments().getSerializable("task");
		// Starts from the view of the node's first option, which is tagged with that option.
		View v = quiz.getView().findViewWithTag(t.getNodeList().get(node).getContent().getQuestionList().get(0).getOptions().get(0));
		// Climbs to the direct child of the pager, which is the whole page for that node.
		while (!(v.getParent() instanceof CustomViewPager)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static int resId(Drawable d) {
		// Robolectric records which resource id a drawable was created from, so images can be
		// compared by id.
		return shadowOf(d).getCreatedFromResId();
	}

	private static Task mapTask(TasksCustomsHome map, int group, int index) {
		// Reads the task from the map's own adapter, which the map updates when a result comes
		// back.
		return ((TaskGroup) list(map, R.id.task_group_list).getAdapter().getItem(group)).getTaskList().get(index);
	}

	@Test
	public void levelMapOpensATaskTakesItsResultAndOpensTheNext() {
		openMap();
		assertTrue(Host.texts(map.getWindow().getDecorView()).containsAll(Arrays.asList("管理入门", "变革之路")));
		TaskDetailActivity task = tapTask(0, 0);
		assertEquals(1, ((Task) opened.intent.getSerializableExtra("task")).getId());
		assertEquals("管理入门", opened.intent.getStringExtra("groupName"));
		loaded(task);
		quiz(task, true);

		// After a pass, 下一关 returns the next-task action; the map then records the result and
		// starts task index 1.
		task.findViewById(R.id.task_next).performClick();
		Intent result = backToMap(task);
		assertEquals(TasksCustomsHome.action_requiz_next_task, result.getAction());
		// A pass sets the map's task to locked state 3 with a best of three stars and 100 points.
		assertEquals(3, mapTask(map, 0, 0).getLocked());
		assertEquals(3, (int) mapTask(map, 0, 0).getRelUser().getBestStartRank());
		assertEquals(100, (int) mapTask(map, 0, 0).getRelUser().getBestScore());
		TaskDetailActivity second = openedTask();
		assertEquals(1, opened.intent.getIntExtra("taskIndex", -1));
		loaded(second);
		assertEquals("团队管理", text(second, R.id.task_title));
	}

	@Test
	public void levelMapCurveEndsOnTheNextTask() {
		openMap();
		View curve = list(map, R.id.task_group_list).getChildAt(0).findViewById(R.id.task_group_curve);
		Canvas canvas = new Canvas(Bitmap.createBitmap(curve.getWidth(), curve.getHeight(), Bitmap.Config.ARGB_8888));
		curve.draw(canvas);
		// The first path drawn on the canvas is the curve; its last point is compared with the tap
		// point of the second task.
		List<ShadowPath.Point> line = shadowOf(shadowOf(canvas).getDrawnPath(0)).getPoints();
		ShadowPath.Point end = line.get(line.size() - 1);
		assertEquals(curve.getWidth() / 8f * 3, end.getX(), 1);
		assertEquals(curve.getResources().getDisplayMetrics().density * 50, end.getY(), 1);
	}

	@Test
	public void taskPageReloadsAfterAFailureAndShowsARefusal() {
		openMap();
		// The static URL prefix for task requests is pointed at a path the server does not serve,
		// so loading fails. It is restored before the retry, and the retry button is the failure
		// view's second child.
		C.TASK_INTERFACE_PRE = ConstValue.WEB_ADDRESS + "gone/";
		TaskDetailActivity task = tapTask(0, 0);
		Host.waitUntil("the failure", () -> task.findViewById(R.id.load_failed).getVisibility() == View.VISIBLE);
		C.TASK_INTERFACE_PRE = ConstValue.WEB_ADDRESS + "task/";
		((ViewGroup) task.findViewById(R.id.load_failed)).getChildAt(1).performClick();
		loaded(task);
		assertEquals(View.GONE, task.findViewById(R.id.load_failed).getVisibility());
		assertEquals("一次失败的会议", text(task, R.id.task_case_title));
		assertEquals("领导者先要学会倾听。", text(task, R.id.task_info));
		assertEquals(3, list(task, R.id.lesson_list).getAdapter().getCount());
		assertEquals(View.VISIBLE, task.findViewById(R.id.task_start_quiz).getVisibility());
		assertEquals(View.GONE, task.findViewById(R.id.task_pass).getVisibility());

		// Removing the second task from the server's first group makes it refuse that task, which
		// the page reports in a dialog; OK closes the page.
		server.data.getJSONArray("tasks").getJSONObject(0).getJSONArray("taskList").remove(1);
		TaskDetailActivity gone = tapTask(0, 1);
		Host.waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() instanceof SchoDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("该关卡已下线", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		dialog.findViewById(R.id.dialog_ok).performClick();
		assertTrue(gone.isFinishing());
	}

	@Test
	public void quizMovesOnOnlyWhenThePageIsAnsweredAndSubmitsOnTheLast() {
		openMap();
		TaskDetailActivity task = tapTask(0, 0);
		loaded(task);
		task.findViewById(R.id.task_start_quiz).performClick();
		assertEquals("课程学习", text(top(task).getView(), R.id.task_title));
		next(task);
		// Moving on from an unanswered page is refused with a toast.
		assertEquals("请先答完题目~", ShadowToast.getTextOfLatestToast());
		TaskLessonFragment quiz = (TaskLessonFragment) top(task);
		Task t = (Task) quiz.getArguments().getSerializable("task");
		// Option 1 then option 0 of a single-choice question leaves 0; the second question takes
		// options 0 and 2, which gives the first page's entries "0," and "0_2,".
		quiz.getView().findViewWithTag(t.getNodeList().get(0).getContent().getQuestionList().get(0).getOptions().get(1)).performClick();
		quiz.getView().findViewWithTag(t.getNodeList().get(0).getContent().getQuestionList().get(0).getOptions().get(0)).performClick();
		quiz.getView().findViewWithTag(t.getNodeList().get(0).getContent().getQuestionList().get(1).getOptions().get(0)).performClick();
		quiz.getView().findViewWithTag(t.getNodeList().get(0).getContent().getQuestionList().get(1).getOptions().get(2)).performClick();
		next(task);
		for (int page = 1; page < 4; page++) {
			// The button reads 下一篇 until the last page, where it reads 提交 and submits.
			assertEquals(page == 3 ? "提交" : "下一篇", quiz.next_btn.getText().toString());
			answer(task, page, page != 2);
			next(task);
		}
		// Submission stores the answers under key 1_1 of the server's task results, one
		// comma-ended entry per question across all pages.
		Host.waitUntil("the answers", () -> server.data.getJSONObject("taskResults").containsKey("1_1"));
		JSONObject result = server.data.getJSONObject("taskResults").getJSONObject("1_1");
		assertEquals("0,0_2,1,0,0,1,1,0_1,", result.getString("answerarray"));
		assertEquals(63, result.getIntValue("score"));
	}

	@Test
	public void quizLeftListensForDownloadsNoMore() {
		openMap();
		TaskDetailActivity task = tapTask(0, 0);
		loaded(task);
		task.findViewById(R.id.task_start_quiz).performClick();
		Host.idle();
		task.onBackPressed();
		Host.idle();
		// The download-finished broadcast action, spelled as the app spells it.
		Intent finished = new Intent(ConstValue.PACKAGE_NAME + ".dowanloadCourseFinish");
		// Once the quiz is left, no receiver of the lesson fragment's class, including its nested
		// classes by name prefix, may still be registered for that broadcast.
		assertFalse(shadowOf((Application) app).getReceiversForIntent(finished).stream()
				.anyMatch(r -> r.getClass().getName().startsWith(TaskLessonFragment.class.getName())));
	}

	@Test
	public void lessonPagesFavouriteOpenTheirPicturesExpandAndDownload() {
		openMap();
		TaskDetailActivity task = tapTask(0, 0);
		loaded(task);
		task.findViewById(R.id.task_start_quiz).performClick();
		View book = page(task, 0);
		assertEquals("值得反复读的一本书", text(book, R.id.book_comment));
		book.findViewById(R.id.content_img).performClick();
		Dialog intro = ShadowDialog.getLatestDialog();
		assertEquals("书中用大量案例讲述领导者如何带领团队。", ((TextView) intro.findViewById(R.id.bookdetail)).getText().toString());
		intro.findViewById(R.id.btn_close).performClick();
		assertFalse(intro.isShowing());
		Task shown = (Task) top(task).getArguments().getSerializable("task");
		// Waits for the initial favourite state to arrive before tapping, so the tap toggles a
		// known state.
		Host.waitUntil("the favourite state", () -> shown.getNodeList().get(0).getContent().getFavoriteId() == 0);
		book.findViewById(R.id.favorite_view).performClick();
		Host.waitUntil("the favourite", () -> "已收藏".equals(text(book, R.id.favorite_text)));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The server starts with one favourite, so adding makes two and removing leaves one.
		assertEquals(2, server.data.getJSONArray("favorites").size());
		book.findViewById(R.id.favorite_view).performClick();
		Host.waitUntil("the favourite gone", () -> "收藏".equals(text(book, R.id.favorite_text)));
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.data.getJSONArray("favorites").size());
		book.findViewById(R.id.showdetail_icon).performClick();
		assertEquals(R.drawable.hide_selector, resId(((ImageView) book.findViewById(R.id.showdetail_icon)).getDrawable()));

		// With external storage removed the download is refused; once storage is mounted it is
		// queued under course 103.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		book.findViewById(R.id.download).performClick();
		assertEquals("请检查sd卡是否可用！", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		book.findViewById(R.id.download).performClick();
		assertEquals("已添加到下载", ShadowToast.getTextOfLatestToast());
		assertNotNull(DownloadService.getDownloadManager(app).getDownloadInfoByCourse("103"));
		Host.waitUntil("the download", () -> "已下载".equals(text(page(task, 0), R.id.down_text)));

		// Each page must be answered before `next` moves on to the video page and the picture
		// page.
		answer(task, 0, true);
		next(task);
		page(task, 1).findViewById(R.id.content_img).performClick();
		Intent video = nextStarted();
		assertEquals(ShowVideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("files/course102_video.png", video.getStringExtra("videourl"));
		assertEquals("102", video.getStringExtra("module_content_ID"));
		answer(task, 1, true);
		next(task);
		page(task, 2).findViewById(R.id.content_img).performClick();
		Intent picture = nextStarted();
		assertEquals(ShowImgActivity.class.getName(), picture.getComponent().getClassName());
		assertEquals("files/course101_big.png", picture.getStringExtra("larg_img_url"));
		assertEquals("漫画秀", picture.getStringExtra("moduleTag"));
	}

	@Test
	public void resultShowsTheScoreTheGridAndTheDiscussionAndLetsTheTaskBeRetaken() {
		openMap();
		TaskDetailActivity task = tapTask(0, 0);
		loaded(task);
		// All wrong answers give score 0, a failure message and eight grid cells, one per question
		// across the four pages.
		quiz(task, false);
		View result = top(task).getView();
		assertEquals("0", text(result, R.id.task_result_quiz_score));
		assertEquals("闯关失败，再接再厉！", text(result, R.id.task_result_quiz_success));
		assertEquals("管理入门-领导力", text(result, R.id.task_result_quiz_group));
		GridView grid = (GridView) result.findViewById(R.id.gridview);
		assertEquals(8, grid.getAdapter().getCount());
		assertEquals(R.drawable.rush_bg_08, resId(grid.getAdapter().getView(7, null, grid).getBackground()));
		Host.waitUntil("the discussion count", () -> "1".equals(text(result, R.id.tv_task_discuss_num)));
		result.findViewById(R.id.task_next).performClick();
		// The next task stays closed until this one is passed.
		assertEquals("请先通过本关~", ShadowToast.getTextOfLatestToast());

		result.findViewById(R.id.btn_task_discuss).performClick();
		View discuss = top(task).getView();
		ListView comments = (ListView) discuss.findViewById(R.id.task_discuss_list);
		Host.waitUntil("the comments", () -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
		((EditText) discuss.findViewById(R.id.task_discuss_input)).setText("先听后说");
		discuss.findViewById(R.id.task_discuss_send).performClick();
		Host.waitUntil("the new comment", () -> comments.getAdapter().getCount() == 2);
		// The new comment comes first in the list.
		assertEquals("先听后说", ((Map<?, ?>) comments.getAdapter().getItem(0)).get("content"));
		task.onBackPressed();
		View again = top(task).getView();
		Host.waitUntil("the new count", () -> "2".equals(text(again, R.id.tv_task_discuss_num))
				&& "0".equals(text(again, R.id.task_result_quiz_score)));
		// Returning from the discussion reloads the result without posting the answers again, so
		// only one submission was served.
		assertEquals(1, server.served.stream().filter(p -> p.endsWith("postAnswer.action")).count());

		// Retaking returns the current-task action; the map keeps a best of 0 and starts task 1
		// again.
		again.findViewById(R.id.task_result_requiz).performClick();
		assertEquals(TasksCustomsHome.action_requiz_current_task, backToMap(task).getAction());
		assertEquals(0, (int) mapTask(map, 0, 0).getRelUser().getBestScore());
		TaskDetailActivity retry = openedTask();
		assertEquals(1, ((Task) opened.intent.getSerializableExtra("task")).getId());
		loaded(retry);
		assertEquals(View.VISIBLE, retry.findViewById(R.id.task_start_quiz).getVisibility());
	}

	@Test
	public void reviewNeedsAStarThenShowsAPagesRightAnswers() {
		openMap();
		TaskDetailActivity task = tapTask(0, 0);
		loaded(task);
		quiz(task, false);
		GridView grid = (GridView) top(task).getView().findViewById(R.id.gridview);
		// Reviewing a question from the grid needs at least one star, which a score of 0 does not
		// give.
		grid.getAdapter().getView(3, null, grid).performClick();
		assertEquals("需要成绩达到一星之后才能查看哦，继续加油吧！", ShadowToast.getTextOfLatestToast());
		top(task).getView().findViewById(R.id.task_result_requiz).performClick();
		backToMap(task);
		task = openedTask();
		loaded(task);
		quiz(task, true);
		top(task).getView().findViewById(R.id.back2tasklist).performClick();
		backToMap(task);
		assertEquals(3, mapTask(map, 0, 0).getLocked());

		TaskDetailActivity passed = tapTask(0, 0);
		loaded(passed);
		Host.byText(passed.getWindow().getDecorView(), "查看结果").performClick();
		// After a pass, 查看结果 shows the stored result with a best score of 100.
		Host.waitUntil("the stored result", () -> top(passed).getView() != null && "100".equals(text(top(passed).getView(), R.id.task_result_quiz_score_best)));
		grid = (GridView) top(passed).getView().findViewById(R.id.gridview);
		// A grid cell now opens the lesson fragment in review mode, without the answer footer and
		// titled 查看答题.
		grid.getAdapter().getView(3, null, grid).performClick();
		TaskLessonFragment review = (TaskLessonFragment) top(passed);
		assertEquals(View.GONE, review.getView().findViewById(R.id.footer).getVisibility());
		assertEquals("查看答题", text(review.getView(), R.id.task_title));
		List<String> texts = Host.texts(page(passed, 1));
		assertTrue(texts.containsAll(Arrays.asList("B", "先诊断，再开方。", "A", "转型要靠团队落地。")));

		// The first back returns to the result and the second to the task page.
		passed.onBackPressed();
		Host.waitUntil("the result again", () -> top(passed) instanceof TaskResultFragment
				&& "100".equals(text(top(passed).getView(), R.id.task_result_quiz_score_best)));
		passed.onBackPressed();
		Host.idle();
		Host.byText(passed.getWindow().getDecorView(), "重新答题").performClick();
		// 重新答题 starts the quiz with no option chosen by the user, even after the earlier answers.
		Task t = (Task) top(passed).getArguments().getSerializable("task");
		for (Question q : t.getNodeList().get(0).getContent().getQuestionList()) {
			for (Option o : q.getOptions()) {
				assertFalse(o.isUserSelected());
			}
		}
	}

	@Test
	public void analysisListsEveryQuestionWithItsRightAnswer() {
		openMap();
		TaskDetailActivity task = tapTask(0, 0);
		loaded(task);
		quiz(task, false);
		Host.byText(top(task).getView(), "答案解析").performClick();
		assertTrue(top(task) instanceof TaskResultAnalysisFragment);
		assertEquals("答案解析", text(top(task).getView(), R.id.task_title));
		ListView rows = (ListView) top(task).getView().findViewById(R.id.exam_analysis);
		// One analysis row for each of the eight questions, each with its right answer and
		// explanation.
		assertEquals(8, rows.getAdapter().getCount());
		List<String> first = Host.texts(rows.getAdapter().getView(0, null, rows));
		assertTrue(first.containsAll(Arrays.asList("1、领导力的基础是？", "A", "影响他人要从沟通开始。")));
	}
}
