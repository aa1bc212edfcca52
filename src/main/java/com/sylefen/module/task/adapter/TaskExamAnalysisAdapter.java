/*
 * Builds one vertical row per question, holding its type image, its numbered title and its
 * options, with an answer panel below when not in exam mode. getView inflates fresh views on every
 * call instead of reusing convertView. QuestionUtil.createOpts2 fills the option views and returns
 * the text that the answer panel shows.
 */
package com.sylefen.module.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylefen.manager.activity.R;

import com.sylefen.module.task.activity.QuestionUtil;
import com.sylefen.module.task.entity.Question;
import com.sylefen.module.task.entity.TaskNodeExam;

import java.util.List;

/**
 * The question analysis: one row per question, its options marked right or wrong (outside an
 * exam), the right letters and the analysis.
 */
public class TaskExamAnalysisAdapter extends BaseAdapter {
	private final Context ctx;
	private final List<Question> datas;
	/**
	 * When true, createOpts2 receives false and the answer and analysis panel is left out of each
	 * row.
	 */
	private final boolean exam;

	/** userExam: the user's answers per node; null when the options carry them. */
	public TaskExamAnalysisAdapter(Context ctx, List<Question> datas, boolean exam, List<TaskNodeExam> userExam) {
		this.ctx = ctx;
		this.datas = datas;
		this.exam = exam;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Question q = datas.get(position);
		LinearLayout row = new LinearLayout(ctx);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setPadding(10, 10, 10, 10);
		View question = LayoutInflater.from(ctx).inflate(R.layout.task_exam_question, null);
		((ImageView) question.findViewById(R.id.exam_type)).setImageResource(
				q.getType() == 2 ? R.drawable.rush_title02 : q.getType() == 3 ? R.drawable.rush_title03 : R.drawable.rush_title01);
		((TextView) question.findViewById(R.id.exam_title)).setText(position + 1 + "、" + q.getTitle());
		String answer = new QuestionUtil().createOpts2(ctx, question, q, !exam);
		row.addView(question);
		if (!exam) {
			// The panel shows the string createOpts2 returned and the question's analysis text.
			View analysis = LayoutInflater.from(ctx).inflate(R.layout.task_lesson_answer_view, null);
			((TextView) analysis.findViewById(R.id.exam_answer)).setText(answer);
			((TextView) analysis.findViewById(R.id.exam_answer_parse)).setText(q.getAnalysis());
			row.addView(analysis);
		}
		return row;
	}
}
