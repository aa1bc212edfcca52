/*
 * Feeds exams to a ListView, one exam_list_item row each, showing the name and an info line whose
 * text depends on the list type given. A recycled convertView keeps its old texts, so both texts
 * are set again on every call.
 */
package com.sylefen.manager.exam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.ExamConstants;
import com.sylefen.manager.exam.entity.ExamModel;

import java.util.List;

/**
 * 考试列表Adapter: the name, and the score in the exam history or the number of questions elsewhere.
 */
public class ExamListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * Held by reference: changes made to the caller's list appear after notifyDataSetChanged.
	 */
	private List<ExamModel> examList;
	private ExamConstants.Type type;

	public ExamListAdapter(Context context, List<ExamModel> examList, ExamConstants.Type type) {
		this.layoutInflater = LayoutInflater.from(context);
		this.examList = examList;
		this.type = type;
	}

	@Override
	public int getCount() {
		return examList.size();
	}

	@Override
	public Object getItem(int position) {
		return examList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.exam_list_item, parent, false);
		}
		ExamModel examModel = examList.get(position);
		((TextView) convertView.findViewById(R.id.tv_exam_name)).setText(examModel.getName());
		((TextView) convertView.findViewById(R.id.tv_exam_info)).setText(type == ExamConstants.Type.PRACTICE_EXAM_HISTORY
				? "得分：" + examModel.getScore() + "分" : "共" + examModel.getQuestions().size() + "题");
		return convertView;
	}
}
