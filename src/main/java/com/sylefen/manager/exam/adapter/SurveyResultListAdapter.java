/*
 * Adapter that shows each question of an ExamModel with its choices, each choice as a lettered
 * text line plus a horizontal bar and a percentage taken from its rate. getCount and getItem
 * report 0 and null when the model or its question list is null. getView caches views in a
 * ViewHolder stored in the row's tag and rebuilds the choice area on every bind. While building,
 * it records the choice or choices with the highest rate, then swaps their bars to a highlight
 * drawable. Each choice adds two children, its text at 2i and its bar row at 2i+1.
 */
package com.sylefen.manager.exam.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.entity.ExamChoiceModel;
import com.sylefen.manager.exam.entity.ExamModel;
import com.sylefen.manager.exam.entity.ExamQuestionModel;
import com.sylefen.module.task.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 问卷结果列表Adapter
 * 
 * */
public class SurveyResultListAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater layoutInflater;
	private ExamModel examModel;
	
	public SurveyResultListAdapter(Context context,final ExamModel examModel){
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.examModel = examModel;
	}
	
	@Override
	public int getCount() {
		return examModel!=null && examModel.getQuestions()!=null?examModel.getQuestions().size():0;
	}

	@Override
	public Object getItem(int position) {
		return examModel!=null && examModel.getQuestions()!=null?examModel.getQuestions().get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// The list position doubles as the item id.
		return position;
	}
	
	private static class ViewHolder{
		/**题目标题*/
		TextView tvQuestionTitle;
		/** 选项区域 */
		LinearLayout llChoiceArea;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates and looks up views only for a new row; recycled rows get their cached holder
		// back from the tag.
		if(convertView==null){
			convertView = layoutInflater.inflate(R.layout.survey_result_list_item, parent,false);
			viewHolder = new ViewHolder();
			viewHolder.tvQuestionTitle = (TextView) convertView.findViewById(R.id.tv_question_title);
			viewHolder.llChoiceArea = (LinearLayout) convertView.findViewById(R.id.ll_choice_area);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			ExamQuestionModel examQuestionModel = examModel.getQuestions().get(position);
			viewHolder.tvQuestionTitle.setText((position+1) + "." + examQuestionModel.getTitle());
			// Starting at 0 means zero-rate choices tie with it, so when every rate is 0 every
			// choice is highlighted.
			float maxRate=0f;
			List<Integer> maxRateIndexList = new ArrayList<Integer>();
			// A recycled row may still hold another question's choices, so the area is emptied
			// before rebuilding.
			viewHolder.llChoiceArea.removeAllViews();
			for(int i=0;i<examQuestionModel.getChoices().size();i++){
				ExamChoiceModel examChoiceModel = examQuestionModel.getChoices().get(i);
				// A strictly higher rate restarts the list and an equal rate joins it; rates 0.2,
				// 0.5, 0.5 leave indexes [1, 2].
				if(examChoiceModel.getRate()>maxRate){
					maxRate=examChoiceModel.getRate();
					maxRateIndexList.clear();
					maxRateIndexList.add(i);
				} else if(examChoiceModel.getRate()==maxRate){//the maximum rate may be equal.
					maxRateIndexList.add(i);
				}
				//-------------------------设置选项-----------------------------
				TextView tvChoice = new TextView(context);
				LinearLayout.LayoutParams tvChoiceLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				tvChoiceLp.setMargins(0, CommonUtils.dp2px(context, 5), 0, 0);
				tvChoice.setLayoutParams(tvChoiceLp);
				tvChoice.setTextSize(13);
				tvChoice.setTextColor(Color.parseColor("#808080"));
				// Prefixes the choice with its letter, position 0 giving A.
				tvChoice.setText((char) (i + 65) + "、" + examChoiceModel.getContent());
				viewHolder.llChoiceArea.addView(tvChoice);
				//-------------------------设置进度条和百分比-----------------------------
				LinearLayout llProgress = new LinearLayout(context);
				LinearLayout.LayoutParams llProgressLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				llProgressLp.setMargins(0, CommonUtils.dp2px(context, 3), 0, 0);
				llProgress.setLayoutParams(llProgressLp);
				llProgress.setOrientation(LinearLayout.HORIZONTAL);
				llProgress.setGravity(Gravity.CENTER_VERTICAL);
				viewHolder.llChoiceArea.addView(llProgress);
				
				//进度条
				ProgressBar pbRate = new ProgressBar(context, null,
						android.R.attr.progressBarStyleHorizontal);
				// Zero width with weight 1 lets the bar take all width left beside the fixed 50dp
				// percentage text.
				LinearLayout.LayoutParams pbRateLp = new LinearLayout.LayoutParams(CommonUtils.dp2px(context, 0),CommonUtils.dp2px(context, 7));
				pbRateLp.weight=1;
				pbRate.setLayoutParams(pbRateLp);
				// Treats the rate as a fraction from 0 to 1 on a 1000-step scale: a rate of 0.3456
				// gives progress 345.
				pbRate.setMax(1000);
				pbRate.setProgress((int)(examChoiceModel.getRate()*1000));
				pbRate.setProgressDrawable(context.getResources().getDrawable(R.drawable.survey_result_progressbar_bg));
				llProgress.addView(pbRate);
				
				//百分比
				TextView tvRate = new TextView(context);
				LinearLayout.LayoutParams tvRateLp = new LinearLayout.LayoutParams(CommonUtils.dp2px(context, 50),ViewGroup.LayoutParams.WRAP_CONTENT);
				tvRate.setLayoutParams(tvRateLp);
				tvRate.setTextSize(12);
				tvRate.setTextColor(Color.parseColor("#808080"));
				// Truncates rather than rounds to one decimal: 0.3456 becomes 345, then 34.5%.
				tvRate.setText(((double)((int)(examChoiceModel.getRate()*1000)))/10 + "%");
				tvRate.setGravity(Gravity.CENTER);
				llProgress.addView(tvRate);
			}
			for(Integer index:maxRateIndexList){//set the highlight color of the max rate progressbar
				// Child index*2+1 is the bar row for that choice, and its first child is the bar,
				// added before the percentage text.
				ProgressBar pbRate = (ProgressBar) ((LinearLayout)viewHolder.llChoiceArea.getChildAt(index*2+1)).getChildAt(0);
				pbRate.setProgressDrawable(context.getResources().getDrawable(R.drawable.survey_result_progressbar_bg_most));
			}
		} catch (Exception e) {
			// On failure the row is returned with whatever was bound before the exception.
			e.printStackTrace();
		}
		return convertView;
	}
}
