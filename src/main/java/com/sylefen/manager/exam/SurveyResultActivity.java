/*
 * Shows a survey from the "examModel" extra. Its name goes in the header, and
 * SurveyResultListAdapter fills the list below from the same model. SurveyStartActivity opens this
 * screen with the model the server returns; the back button finishes it.
 */
package com.sylefen.manager.exam;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.adapter.SurveyResultListAdapter;
import com.sylefen.manager.exam.entity.ExamModel;
import com.sylefen.manager.exam.view.ExamHeaderView;

/** 问卷结果: each question of a survey with each choice's share of the answers. */
public class SurveyResultActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_result);
		// Must be present, since the header title and the adapter both read it.
		ExamModel examModel = (ExamModel) getIntent().getSerializableExtra("examModel");
		ExamHeaderView examHeader = (ExamHeaderView) findViewById(R.id.exam_header);
		examHeader.setTitleText(examModel.getName());
		examHeader.getBtnBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((ListView) findViewById(R.id.lv_survey_result)).setAdapter(new SurveyResultListAdapter(this, examModel));
	}
}
