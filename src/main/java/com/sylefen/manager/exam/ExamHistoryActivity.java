/*
 * Shows an answered exam or practice from the "examModel" extra. The screen shows the name, the
 * score and one list row per question. Each row holds the title, the letters the user took and the
 * right letters, both built by choiceChars. Tapping a row sends the same model and the row's
 * position to ExamResultAnalysisDetailActivity.
 */
package com.sylefen.manager.exam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.entity.ExamModel;
import com.sylefen.manager.exam.entity.ExamQuestionModel;
import com.sylefen.manager.exam.view.ExamHeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试记录: the score of an answered exam or practice and, per question, the answer given and the
 * right one; a question opens its analysis.
 */
public class ExamHistoryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_history);
		// The extra must be present: every line below reads it, and the click listener captures it
		// as a final local.
		final ExamModel examModel = (ExamModel) getIntent().getSerializableExtra("examModel");
		ExamHeaderView examHeader = (ExamHeaderView) findViewById(R.id.exam_header);
		examHeader.setTitleText("考试记录");
		examHeader.getBtnBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_exam_name)).setText(examModel.getName());
		((TextView) findViewById(R.id.tv_score)).setText("得分：" + examModel.getScore() + "分");
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < examModel.getQuestions().size(); i++) {
			ExamQuestionModel examQuestionModel = examModel.getQuestions().get(i);
			rows.add((i + 1) + "." + examQuestionModel.getTitle() + "\n你的答案：" + choiceChars(examQuestionModel, false)
					+ "　正确答案：" + choiceChars(examQuestionModel, true));
		}
		ListView lvQuestions = (ListView) findViewById(R.id.lv_questions);
		lvQuestions.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		lvQuestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ExamHistoryActivity.this, ExamResultAnalysisDetailActivity.class);
				intent.putExtra("examModel", examModel);
				// The position is also the index into getQuestions(), because the adapter holds
				// exactly one row per question and no header is added.
				intent.putExtra("index", position);
				startActivity(intent);
			}
		});
	}

	/** The letters of the right choices, or of those the user took: "AC" for the first and third. */
	private static String choiceChars(ExamQuestionModel examQuestionModel, boolean correct) {
		StringBuilder chars = new StringBuilder();
		for (int i = 0; i < examQuestionModel.getChoices().size(); i++) {
			if (correct ? examQuestionModel.getChoices().get(i).isCorrect() : examQuestionModel.getChoices().get(i).isUserSelected()) {
				// 65 is 'A', so index 0 gives A and index 2 gives C; a question with nothing taken
				// yields an empty string.
				chars.append((char) (i + 65));
			}
		}
		return chars.toString();
	}
}
