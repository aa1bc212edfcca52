/*
 * Shows the answer analysis for one exam question: onCreate reads an ExamModel and a question
 * index from the launching Intent, and initView fills the header, position counter, title, choice
 * list and answer area. makeChoiceList rebuilds the choice container with a question-type label as
 * child 0 and one TextView per choice after it. refreshChoice then restyles those children,
 * mapping child i to choice i-1, to mark correct choices and wrongly selected ones. makeAnswerArea
 * writes the letters of the correct choices and the analysis text. The content view must be set
 * before initView looks up views, and index must lie within the question list.
 */
package com.sylefen.manager.exam;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.entity.ExamChoiceModel;
import com.sylefen.manager.exam.entity.ExamModel;
import com.sylefen.manager.exam.entity.ExamQuestionModel;
import com.sylefen.manager.exam.util.ExamUtil;
import com.sylefen.manager.exam.view.ExamHeaderView;
import com.sylefen.module.task.util.CommonUtils;

/**
 * 答案解析详情
 * 
 * */
public class ExamResultAnalysisDetailActivity extends BaseActivity{
	/** 标题栏 */
	private ExamHeaderView examHeader;
	/** 考试的名称 */
	private TextView tvExamName;
	/** 题目分页索引 */
	private TextView tvIndex;
	/** 题目标题 */
	private TextView tvQuestionTitle;
	/** 题目选项列表区域 */
	private LinearLayout llQuestionChoice;
	/** 题目的答案 */
	private TextView tvAnswer;
	/** 题目的答案解析 */
	private TextView tvAnswerAnalysis;
	/** 考试的Model */
	private ExamModel examModel;
	/** 当前绑定的题目的索引 */
	private int index;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_analysis_detail);
		this.examModel = (ExamModel) getIntent().getSerializableExtra("examModel");
		// Defaults to 0 when the extra is absent; both initView and refreshChoice use this field
		// to pick the question.
		this.index = getIntent().getIntExtra("index", 0);
		initView();
	}
	
	/**
	 * 初始化UI
	 */
	private void initView(){
		examHeader = (ExamHeaderView) findViewById(R.id.exam_header);
		examHeader.setTitleText("答案解析");
		examHeader.getBtnBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			} 
		});
		tvExamName = (TextView) findViewById(R.id.tv_exam_name);
		tvExamName.setText(examModel.getName());
		tvIndex = (TextView) findViewById(R.id.tv_index);
		tvQuestionTitle = (TextView) findViewById(R.id.tv_question_title);
		llQuestionChoice = (LinearLayout) findViewById(R.id.ll_question_choice);
		tvAnswer = (TextView) findViewById(R.id.tv_answer);
		tvAnswerAnalysis = (TextView) findViewById(R.id.tv_answer_analysis);
		//绑定题目
		tvIndex.setText((index+1) + "/" + examModel.getQuestions().size());
		// Throws if index is outside the question list; the counter above shows the 1-based
		// position, so index 2 of 5 questions reads "3/5".
		ExamQuestionModel examQuestionModel = examModel.getQuestions().get(index);
		tvQuestionTitle.setText(examQuestionModel.getTitle());
		//绑定选项列表
		makeChoiceList(examQuestionModel);
		//绑定回答区域
		makeAnswerArea(examQuestionModel);
	}
	
	/**
	 * 创建选项列表
	 * 
	 * @param examQuestionModel 题目的Model
	 */
	private void makeChoiceList(ExamQuestionModel examQuestionModel){
		// A type of 1 is labelled single choice; every other value falls into the multiple-choice
		// branch below.
		final int questionType = examQuestionModel.getQuestionType();//题目类型
		// Clearing keeps the child layout fixed: child 0 is the type label and child k is choice
		// k-1, which refreshChoice depends on.
		llQuestionChoice.removeAllViews();
		
		//加入选项顶部--题目类型
		TextView tvQuestionType = new TextView(this);
		LinearLayout.LayoutParams questionTypeLp = new LinearLayout.LayoutParams(CommonUtils.dp2px(this, 40),CommonUtils.dp2px(this, 15));
		questionTypeLp.gravity=Gravity.RIGHT|Gravity.TOP;
		tvQuestionType.setLayoutParams(questionTypeLp);
		tvQuestionType.setGravity(Gravity.CENTER);
		tvQuestionType.setTextSize(9);
		tvQuestionType.setTextColor(Color.parseColor("#ffffff"));
		if(questionType==1){//单选题
			tvQuestionType.setText("单选题");
			tvQuestionType.setBackgroundColor(Color.parseColor("#82baf1"));
		} else {
			tvQuestionType.setText("多选题");
			tvQuestionType.setBackgroundColor(Color.parseColor("#72c52e"));
		}
		llQuestionChoice.addView(tvQuestionType);
		
		// Choices are added in list order with an unselected letter drawable for position i;
		// refreshChoice replaces that drawable right after.
		for(int i=0;i<examQuestionModel.getChoices().size();i++){
			final ExamChoiceModel examChoiceModel = examQuestionModel.getChoices().get(i);
			TextView tvChoice = new TextView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, CommonUtils.dp2px(this, 25), 0, 0);
			tvChoice.setLayoutParams(lp);
			tvChoice.setGravity(Gravity.CENTER_VERTICAL);
			tvChoice.setCompoundDrawablePadding(CommonUtils.dp2px(this, 5));
			tvChoice.setPadding(CommonUtils.dp2px(this, 15), 0, CommonUtils.dp2px(this, 15), 0);
			
			//设置选项前面的字母
			tvChoice.setCompoundDrawablesWithIntrinsicBounds(ExamUtil.getChoiceCharDrawable(this, i, false), null, null, null);
			tvChoice.setTextSize(15);
			tvChoice.setTextColor(Color.parseColor("#404040"));
			tvChoice.setText(examChoiceModel.getContent());
			llQuestionChoice.addView(tvChoice);
		}
		// Must run after every choice view is added, because it walks the container's children
		// rather than the choice list.
		refreshChoice();
	}
	
	/**
	 * 刷新选择UI
	 */
	private void refreshChoice(){
		if(llQuestionChoice.getChildCount()<1){
			return;
		}
		try {
			// Starts at 1 to skip the type label; child 3, for example, is choice index 2, drawn
			// with letter C.
			for(int i=1;i<llQuestionChoice.getChildCount();i++){
				View v = llQuestionChoice.getChildAt(i);
				// Reads the question through the index field instead of a parameter, so it matches
				// the question bound by makeChoiceList only while index is unchanged.
				ExamChoiceModel examChoiceModel = examModel.getQuestions().get(index).getChoices().get(i-1);
				if(v instanceof TextView){
					TextView tvChoice = (TextView) v;
					boolean isSelected = examChoiceModel.isUserSelected();
					// Correctness is checked first, so a correct choice gets the right mark
					// whether or not the user picked it; selection then only changes the letter
					// drawable.
					if (examChoiceModel.isCorrect()) {
						//means current choice is correct.
						tvChoice.setTextColor(Color.parseColor("#31af05"));
						tvChoice.setCompoundDrawablesWithIntrinsicBounds(ExamUtil
								.getChoiceCharDrawable(this, i - 1, isSelected),
								null,
								ExamResultAnalysisDetailActivity.this
										.getResources().getDrawable(
												R.drawable.exam_answer_right),
								null);
					} else if(isSelected){
						//means current choice is wrong and selected by user.
						tvChoice.setTextColor(Color.parseColor("#f65d2c"));
						tvChoice.setCompoundDrawablesWithIntrinsicBounds(ExamUtil
								.getChoiceCharDrawable(this, i - 1, isSelected),
								null,
								ExamResultAnalysisDetailActivity.this
										.getResources().getDrawable(
												R.drawable.exam_answer_wrong),
								null);
					} else {
						//means current choice is wrong and not selected by user.
						tvChoice.setTextColor(Color.parseColor("#404040"));
						tvChoice.setCompoundDrawablesWithIntrinsicBounds(ExamUtil
								.getChoiceCharDrawable(this, i - 1, isSelected),
								null,null,null);
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 绑定回答区域
	 * 
	 * @param examQuestionModel  题目的Model
	 */
	private void makeAnswerArea(ExamQuestionModel examQuestionModel){
		// Builds the answer from choice positions: with choices 0 and 2 correct, 0+65 and 2+65
		// give "AC". The string stays empty if no choice is correct.
		String answerStr = "";
		for(int i=0;i<examQuestionModel.getChoices().size();i++){
			ExamChoiceModel examChoiceModel = examQuestionModel.getChoices().get(i);
			if(examChoiceModel.isCorrect()){
				char choiceChar = (char) (i + 65);
				answerStr = answerStr + choiceChar;
			}
		}
		tvAnswer.setText(answerStr);
		tvAnswerAnalysis.setText(examQuestionModel.getAnalysis());
	}
}
