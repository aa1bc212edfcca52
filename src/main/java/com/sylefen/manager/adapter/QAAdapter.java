/*
 * Binds Q&A question maps into weibo_forum_list_qa rows and reuses convertView through a tag
 * holder. Values are looked up by index into Interface.QA_NEW_QUESTION_RESULT: 1 is the question,
 * 12 the up count, 13 the answer text, 14 the answer avatar and 15 the comment count. An empty
 * answer shows noAnswerView instead of the answer block. Tapping a row opens QADetailActivity with
 * every key in that array passed as a String extra.
 */
package com.sylefen.manager.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.qa.QADetailActivity;
import com.sylefen.manager.service.Interface;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;

import java.util.List;
import java.util.Map;

/**
 * 功能：问答频道的list adapter
 * 
 * */
public class QAAdapter extends MyBaseAdapter
{
	/**
	 * Reassigned on each bind. context, listItems and listContainer are inherited from
	 * MyBaseAdapter.
	 */
	private ListItemView listItemView = null;

	public QAAdapter(Context context, List<Map<String, Object>> listItems)
	{
		super(context, listItems);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// An empty list or a position past the end returns convertView unchanged, which may be
		// null.
		if (this.getCount() == 0)
			return convertView;
		if (position > this.getCount() - 1)
			return convertView;

		// Rows are recycled, so every view below is set on each bind. That is why both branches
		// set the visibility of both answer_view and noAnswerView.
		if (convertView == null)
		{

			listItemView = new ListItemView();// 重新建立ListItemView对象
			convertView = listContainer.inflate(R.layout.weibo_forum_list_qa, null);
			listItemView.question = (TextView) convertView.findViewById(R.id.question);
			listItemView.answer_head_img = (ImageView) convertView.findViewById(R.id.answer_head_img);
			listItemView.answer = (TextView) convertView.findViewById(R.id.answer);
			listItemView.upNum = (TextView) convertView.findViewById(R.id.upNum);
			listItemView.commentNum = (TextView) convertView.findViewById(R.id.commentNum);
			listItemView.answer_view = convertView.findViewById(R.id.answer_view);
			listItemView.noAnswerView = convertView.findViewById(R.id.noAnswerView);

			convertView.setTag(listItemView);// 设置tag
		} else
		{
			listItemView = (ListItemView) convertView.getTag();// 从ListItemView对象中获取tag
		}

		listItemView.question.setText(StringUtil.getSpString(context,
				(String) listItems.get(position).get(Interface.QA_NEW_QUESTION_RESULT[1])));

		if (this.getCount() != 0 && position <= this.getCount() - 1)
		{
			listItemView.commentNum
					.setText(String.valueOf(listItems.get(position).get(Interface.QA_NEW_QUESTION_RESULT[15])));

			// Index 13 must be present in every item. An empty string means the question has no
			// answer.
			if (listItems.get(position).get(Interface.QA_NEW_QUESTION_RESULT[13]).equals(""))
			{
				listItemView.answer_view.setVisibility(View.GONE);
				listItemView.noAnswerView.setVisibility(View.VISIBLE);
			} else
			{
				listItemView.answer_view.setVisibility(View.VISIBLE);
				listItemView.noAnswerView.setVisibility(View.GONE);
				ImageLoaderUtil.displayImage((String) listItems.get(position).get(Interface.QA_NEW_QUESTION_RESULT[14]), listItemView.answer_head_img, R.drawable.head_small);
				listItemView.answer.setText(StringUtil.getSpString(context,
						(String) listItems.get(position).get(Interface.QA_NEW_QUESTION_RESULT[13])));
				// String.valueOf turns a missing value into the text "null".
				listItemView.upNum.setText(String.valueOf(listItems.get(position).get(Interface.QA_NEW_QUESTION_RESULT[12])));
			}

			// A new listener on each bind keeps a recycled row pointing at its current position.
			convertView.setOnClickListener(new ClickListener(position));
		} else
		{
			ToastUtil.show(context, "!!!!!!!!!!");
		}

		return convertView;
	}

	// 缓存类，每个view中的子view提出来
	private class ListItemView
	{ // 自定义控件集合
		public TextView question;
		public ImageView answer_head_img;
		public TextView answer;
		public TextView upNum;
		public TextView commentNum;

		public View answer_view;
		public View noAnswerView;
	}

	// 响应事件
	class ClickListener implements View.OnClickListener
	{
		private int position;

		ClickListener(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View view)
		{
			Intent intent = new Intent(context, QADetailActivity.class);
			for (int i = 0; i < Interface.QA_NEW_QUESTION_RESULT.length; i++)
			{
				intent.putExtra(Interface.QA_NEW_QUESTION_RESULT[i],
						"" + listItems.get(position).get(Interface.QA_NEW_QUESTION_RESULT[i]));
			}
			context.startActivity(intent);
		}
	}
}
