/*
 * Builds an answer form from the "examModel" extra: a title view per question and a tappable text
 * view per choice. Each tap goes through choose, which sets the model's userSelected flags and
 * redraws the letter badges. submit reads the flags back and refuses while any question has
 * nothing taken. It then posts the answers and, on success, opens resultActivity with the model
 * the server returns and closes. The constructor supplies the submit path and the result screen,
 * so SurveyStartActivity reuses the whole flow with its own endpoint and screen.
 */
package com.sylefen.manager.exam;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.entity.ExamChoiceModel;
import com.sylefen.manager.exam.entity.ExamModel;
import com.sylefen.manager.exam.entity.ExamQuestionModel;
import com.sylefen.manager.exam.util.ExamUtil;
import com.sylefen.manager.exam.view.ExamHeaderView;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.view.SchoProgress;
import com.sylefen.module.task.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 开始考试: the questions of an exam or practice, answered by tapping choices and sent with 提交.
 * The server scores them, and the answered copy it sends back opens in the history screen.
 */
public class ExamStartActivity extends BaseActivity {
	/**
	 * Relative path passed to UrlUtil.preNewUrl when posting the answers.
	 */
	private final String submitUrl;
	/**
	 * Screen started with the server's returned model; it reads the "examModel" extra.
	 */
	private final Class<?> resultActivity;
	/**
	 * Taken from the intent; its choice objects are changed in place as the user taps, and submit
	 * reads them from here.
	 */
	private ExamModel examModel;
	private LinearLayout llQuestions;

	/**
	 * Android creates activities through the public no-argument constructor, so the exam defaults
	 * are set here; subclasses pass their own values through the protected constructor.
	 */
	public ExamStartActivity() {
		this("exam/submit/", ExamHistoryActivity.class);
	}

	protected ExamStartActivity(String submitUrl, Class<?> resultActivity) {
		this.submitUrl = submitUrl;
		this.resultActivity = resultActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_start);
		// Must be present: the header, the question views and submit all read it.
		examModel = (ExamModel) getIntent().getSerializableExtra("examModel");
		ExamHeaderView examHeader = (ExamHeaderView) findViewById(R.id.exam_header);
		examHeader.setTitleText(examModel.getName());
		examHeader.getBtnBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		llQuestions = (LinearLayout) findViewById(R.id.ll_questions);
		// Views are appended in question order, so each question's title sits directly above its
		// choices in the one linear layout.
		for (int i = 0; i < examModel.getQuestions().size(); i++) {
			makeQuestion(i, examModel.getQuestions().get(i));
		}
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void makeQuestion(int index, final ExamQuestionModel examQuestionModel) {
		TextView tvTitle = new TextView(this);
		tvTitle.setPadding(CommonUtils.dp2px(this, 15), CommonUtils.dp2px(this, 25), CommonUtils.dp2px(this, 15), 0);
		tvTitle.setTextSize(16);
		tvTitle.setTextColor(Color.parseColor("#404040"));
		// Question type 1 is labelled single choice and any other value multiple choice, which
		// matches how choose treats them.
		tvTitle.setText((index + 1) + "." + examQuestionModel.getTitle()
				+ (examQuestionModel.getQuestionType() == 1 ? "（单选题）" : "（多选题）"));
		llQuestions.addView(tvTitle);
		final List<TextView> choiceViews = new ArrayList<TextView>();
		for (int i = 0; i < examQuestionModel.getChoices().size(); i++) {
			TextView tvChoice = new TextView(this);
			tvChoice.setGravity(Gravity.CENTER_VERTICAL);
			tvChoice.setCompoundDrawablePadding(CommonUtils.dp2px(this, 5));
			tvChoice.setPadding(CommonUtils.dp2px(this, 15), CommonUtils.dp2px(this, 15), CommonUtils.dp2px(this, 15), 0);
			tvChoice.setTextSize(15);
			tvChoice.setTextColor(Color.parseColor("#404040"));
			tvChoice.setText(examQuestionModel.getChoices().get(i).getContent());
			// Copied to a final local so each listener captures its own index.
			final int choiceIndex = i;
			tvChoice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					choose(examQuestionModel, choiceIndex, choiceViews);
				}
			});
			choiceViews.add(tvChoice);
			llQuestions.addView(tvChoice);
		}
		// Index -1 changes no flag; it only draws the first badges, showing any selection the
		// model already holds.
		choose(examQuestionModel, -1, choiceViews);
	}

	/** Takes choice index (-1 takes none): a single-choice question keeps only it, a multiple-choice one toggles it. */
	private void choose(ExamQuestionModel examQuestionModel, int index, List<TextView> choiceViews) {
		// Loops over the views but indexes the choices, so both lists must have the same length
		// and order, as makeQuestion builds them.
		for (int i = 0; i < choiceViews.size(); i++) {
			ExamChoiceModel examChoiceModel = examQuestionModel.getChoices().get(i);
			if (i == index) {
				// Single choice always sets the tapped choice (a second tap keeps it); multiple
				// choice flips it. E.g. in a multiple-choice question with A taken, tapping A
				// clears it and tapping B adds B.
				examChoiceModel.setUserSelected(examQuestionModel.getQuestionType() == 1 || !examChoiceModel.isUserSelected());
			} else if (index >= 0 && examQuestionModel.getQuestionType() == 1) {
				examChoiceModel.setUserSelected(false);
			}
			// Every badge is redrawn on each tap, so choices that were just cleared lose their
			// highlight.
			choiceViews.get(i).setCompoundDrawablesWithIntrinsicBounds(
					ExamUtil.getChoiceCharDrawable(this, i, examChoiceModel.isUserSelected()), null, null, null);
		}
	}

	/**
	 * Sends the answers, one entry a question, each the indices of its taken choices joined by "_",
	 * e.g. "0,1_2,"; a question with none taken stops it.
	 */
	private void submit() {
		// E.g. three questions with choices {0,1}, {2} and {0} taken build "0_1,2,0,", with a
		// comma after each question, including the last.
		StringBuilder answers = new StringBuilder();
		for (ExamQuestionModel examQuestionModel : examModel.getQuestions()) {
			StringBuilder answer = new StringBuilder();
			for (int i = 0; i < examQuestionModel.getChoices().size(); i++) {
				if (examQuestionModel.getChoices().get(i).isUserSelected()) {
					answer.append(answer.length() > 0 ? "_" : "").append(i);
				}
			}
			// Stops at the first question with nothing taken and shows a toast; nothing is sent
			// and the choices already made stay.
			if (answer.length() == 0) {
				ToastUtil.show(this, "请先答完题目~");
				return;
			}
			answers.append(answer).append(",");
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", UserInfo.getUserId());
		params.addBodyParameter("examId", String.valueOf(examModel.getId()));
		params.addBodyParameter("answers", answers.toString());
		// The dialog is shown in onStart and dismissed in onFinish, whatever the outcome.
		final SchoProgress progress = SchoProgress.createDialog(this).setMessage("提交中...");
		HttpUtilsSingleton.getInstance().post(UrlUtil.preNewUrl(submitUrl), params, new RequestCallbackEx<String>() {
			@Override
			public void onStart() {
				progress.show();
			}

			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				Intent intent = new Intent(ExamStartActivity.this, resultActivity);
				// The reply body is decoded and parsed as an ExamModel, so the result screen shows
				// the server's copy and score, not the local model.
				intent.putExtra("examModel", JSON.parseObject(StringUtil.decodeUtf8(responseInfo.result), ExamModel.class));
				startActivity(intent);
				// Closes the form, so going back from the result does not return to the answered
				// questions.
				finish();
			}

			@Override
			public void onFinish() {
				progress.dismiss();
			}
		});
	}
}
