package com.sylefen.manager.exam;

/**
 * 开始问卷: a survey answered as an exam is; the server counts the answers, and the survey with
 * each choice's share opens in the survey results.
 */
public class SurveyStartActivity extends ExamStartActivity {
	public SurveyStartActivity() {
		super("exam/survey/submit/", SurveyResultActivity.class);
	}
}
