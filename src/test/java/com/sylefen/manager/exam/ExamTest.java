package com.sylefen.manager.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sylefen.AppTestBase;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.entity.ExamModel;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.stub.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class ExamTest extends AppTestBase {

	@Test
	public void examIsAnsweredScoredAndThenInTheHistory() throws Exception {
		signIn();
		Activity start = openRow("exam/type/1/?", ExamStartActivity.class, 0);
		View questions = start.findViewById(R.id.ll_questions);
		assertEquals(Arrays.asList("1.初次拜访客户时首先应该做什么？（单选题）", "介绍产品价格", "了解客户需求", "要求签约"),
				Host.texts(questions).subList(0, 4));
		tap(questions, "介绍产品价格", "了解客户需求", "按时赴约", "夸大产品效果", "夸大产品效果", "兑现承诺");
		start.findViewById(R.id.btn_submit).performClick();
		assertEquals("请先答完题目~", ShadowToast.getTextOfLatestToast());

		tap(questions, "立即反驳");
		start.findViewById(R.id.btn_submit).performClick();
		Host.waitUntil("the score", start::isFinishing);
		JSONObject record = server.data.getJSONArray("examAnswers").getJSONObject(0);
		assertEquals("1,0_2,0,", record.getString("answers"));
		assertEquals(66, record.getIntValue("score"));
		List<String> result = Host.texts(Host.startNext().getWindow().getDecorView());
		assertTrue(result.containsAll(Arrays.asList("得分：66分", "1.初次拜访客户时首先应该做什么？\n你的答案：B　正确答案：B",
				"3.客户提出异议时应该怎样做？\n你的答案：A　正确答案：B")));

		assertTrue(Host.texts(openRow("exam/history/?", ExamHistoryActivity.class, 0).getWindow().getDecorView()).contains("得分：66分"));
	}

	@Test
	public void surveyIsAnsweredAndCounted() throws Exception {
		signIn();
		server.data.getJSONArray("examAnswers").add(JSON.parseObject("{\"userId\":\"2\",\"examId\":4,\"answers\":\"0,0_1,\"}"));
		Activity start = openRow("exam/type/3/?", SurveyStartActivity.class, 0);
		View questions = start.findViewById(R.id.ll_questions);
		tap(questions, "5到20人");
		start.findViewById(R.id.btn_submit).performClick();
		assertEquals("请先答完题目~", ShadowToast.getTextOfLatestToast());

		tap(questions, "沟通", "授权");
		start.findViewById(R.id.btn_submit).performClick();
		Host.waitUntil("the count", start::isFinishing);
		assertEquals("1,0_2,", server.data.getJSONArray("examAnswers").getJSONObject(1).getString("answers"));
		Activity result = Host.startNext();
		assertTrue(result instanceof SurveyResultActivity);
		assertEquals(Arrays.asList("A、沟通", "100.0%", "B、激励", "50.0%", "C、授权", "50.0%"),
				Host.texts(result.getWindow().getDecorView()).subList(10, 16));
	}

	@Test
	public void historyShowsTheAnswersAndEachQuestionsAnalysis() throws Exception {
		signIn();
		server.data.getJSONArray("examAnswers").add(JSON.parseObject("{\"userId\":\"1\",\"examId\":3,\"answers\":\"1,0_2,\",\"score\":50}"));
		Activity history = openRow("exam/history/?", ExamHistoryActivity.class, 0);
		assertTrue(Host.texts(history.getWindow().getDecorView()).containsAll(Arrays.asList("时间管理练习", "得分：50分",
				"1.重要而不紧急的事情应该怎样处理？\n你的答案：B　正确答案：B", "2.哪些是常见的时间浪费？\n你的答案：AC　正确答案：AB")));
		ListView questions = history.findViewById(R.id.lv_questions);
		questions.performItemClick(null, 1, 1);
		Activity analysis = Host.startNext();
		assertTrue(Host.texts(analysis.getWindow().getDecorView()).containsAll(Arrays.asList("答案解析", "2/2", "多选题",
				"无准备的会议", "频繁被打断", "制定计划", "AB", "无准备的会议和频繁被打断都浪费时间。")));
		ViewGroup choices = analysis.findViewById(R.id.ll_question_choice);
		assertEquals(0xff31af05, ((TextView) choices.getChildAt(2)).getCurrentTextColor());
		assertEquals(0xfff65d2c, ((TextView) choices.getChildAt(3)).getCurrentTextColor());
	}

	@Test
	public void surveyResultsShowEachChoicesShare() throws Exception {
		signIn();
		server.data.getJSONArray("examAnswers").add(JSON.parseObject("{\"userId\":\"2\",\"examId\":4,\"answers\":\"0,0_1,\"}"));
		server.data.getJSONArray("examAnswers").add(JSON.parseObject("{\"userId\":\"1\",\"examId\":4,\"answers\":\"1,0,\"}"));
		Activity result = openRow("exam/history/survey/?", SurveyResultActivity.class, 0);
		assertEquals(Arrays.asList("团队管理问卷", "1.你的团队有几个人？", "A、5人以下", "50.0%", "B、5到20人", "50.0%", "C、20人以上", "0.0%",
				"2.你最想提高哪些能力？", "A、沟通", "100.0%", "B、激励", "50.0%", "C、授权", "0.0%"),
				Host.texts(result.getWindow().getDecorView()).subList(1, 16));
	}

	/** Taps the choices with these texts, in order. */
	private static void tap(View root, String... texts) {
		for (String text : texts) {
			find(root, text).performClick();
		}
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private Activity openRow(String path, Class<? extends Activity> screen, int row) throws Exception {
		String reply = HttpUtilsSingleton.getInstance().sendSync(UrlUtil.preNewUrl(path + "userId=1&size=10&page=1"), null);
		ExamModel examModel = JSON.parseArray(JSON.parseObject(StringUtil.decodeUtf8(reply)).getString("content"), ExamModel.class).get(row);
		return Host.start(screen, new Intent(app, screen).putExtra("examModel", examModel));
	}
}
